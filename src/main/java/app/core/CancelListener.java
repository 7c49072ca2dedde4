/*
 * Reacts to a dialog being cancelled by requesting the held activity's primary permissions again,
 * with request code 1.
 */
package app.core;

import android.content.DialogInterface;

import com.nortetec.elist.main.MainActivity;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public CancelListener(MainActivity activity) {
        this.activity = activity;
    }
    private MainActivity activity;

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        MainActivity activity2 = this.activity;
        activity2.requestPermissions(activity2.getPrimaryPermissions(), 1);
    }
}

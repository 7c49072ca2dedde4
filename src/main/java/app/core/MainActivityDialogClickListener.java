/*
 * Dialog button handler that ignores which button was pressed and calls MainActivityHelper.open
 * with the stored activity, null and false.
 */
package app.core;

import android.content.DialogInterface;

import com.nortetec.elist.main.MainActivity;

public final class MainActivityDialogClickListener implements DialogInterface.OnClickListener {
    private MainActivity activity;

    public MainActivityDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivityHelper.open(activity, null, false);
    }
}

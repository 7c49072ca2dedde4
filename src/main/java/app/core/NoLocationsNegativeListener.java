package app.core;

import android.content.DialogInterface;

import com.nortetec.elist.main.MainActivity;

/**
 * "Quit" on the no-locations dialog: closes the dialog and ends the activity.
 */
public final class NoLocationsNegativeListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public NoLocationsNegativeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}

/*
 * Shows a cancelable confirmation dialog for the main activity when any button of the dialog it
 * listens to is pressed.
 */
package app.core;

import android.content.DialogInterface;

import com.nortetec.elist.main.MainActivity;

public final class AlertClickListener implements DialogInterface.OnClickListener {

    private MainActivity activity;

    public AlertClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }


    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        new ConfirmDialogBuilder(this.activity)
                .setCancelable(true)
                .show();
    }
}

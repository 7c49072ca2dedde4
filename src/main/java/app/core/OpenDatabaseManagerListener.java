/*
 * Handles a dialog button by opening DatabaseManagerActivity, dismissing the dialog and finishing
 * MainActivity; which button was pressed is ignored.
 */
package app.core;

import android.content.DialogInterface;
import android.content.Intent;

import com.nortetec.elist.install.download_screen.DatabaseManagerActivity;
import com.nortetec.elist.main.MainActivity;

public final class OpenDatabaseManagerListener implements DialogInterface.OnClickListener {
    private MainActivity activity;

    public OpenDatabaseManagerListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(this.activity, DatabaseManagerActivity.class);
        this.activity.startActivity(i);
        dialog.dismiss();
        // Finishing after the start removes the main screen, so going back does not return to it.
        this.activity.finish();
    }
}

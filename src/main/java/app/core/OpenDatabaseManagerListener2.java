/*
 * Dialog button handler that starts DatabaseManagerActivity from the given ViewActivity and then
 * finishes that activity, whichever button was pressed.
 */
package app.core;

import android.content.DialogInterface;
import android.content.Intent;

import com.nortetec.elist.install.download_screen.DatabaseManagerActivity;
import com.nortetec.elist.viewscreen.ViewActivity;

final class OpenDatabaseManagerListener2 implements DialogInterface.OnClickListener {
    private ViewActivity activity;

    OpenDatabaseManagerListener2(ViewActivity viewActivity) {
        activity = viewActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Intent managerIntent = new Intent(activity, DatabaseManagerActivity.class);
        activity.startActivity(managerIntent);
        // Finishing after startActivity removes the view screen from the back stack, so pressing
        // back from the manager does not return to it.
        activity.finish();
    }
}

/*
 * Handles the dialog click that starts a database download: it blanks two stored preference
 * strings, opens DatabaseManagerActivity with the given list under "DB_LIST_TO_DOWNLOAD", then
 * dismisses the dialog and finishes the main activity.
 */
package app.core;

import android.content.DialogInterface;
import android.content.Intent;

import com.nortetec.elist.install.download_screen.DatabaseManagerActivity;
import com.nortetec.elist.main.MainActivity;

public final class DownloadDialogClickListener implements DialogInterface.OnClickListener {
    private MainActivity activity;
    private String[] dbList;

    public DownloadDialogClickListener(MainActivity activity, String[] dbList) {
        this.activity = activity;
        this.dbList = dbList;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FeatureFlags.setStringPref(this.activity, "DownloadedDatabasesDisplay", "");
        FeatureFlags.setStringPref(this.activity, "DownloadedDatabases", "");
        Intent intent = new Intent(this.activity, DatabaseManagerActivity.class);
        intent.putExtra("DB_LIST_TO_DOWNLOAD", this.dbList);
        this.activity.startActivity(intent);
        dialog.dismiss();
        // Finishing after startActivity removes the main screen from the back stack, so pressing
        // back from the manager does not return to it.
        this.activity.finish();
    }
}

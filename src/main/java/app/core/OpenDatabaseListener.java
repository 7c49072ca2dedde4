/*
 * Dialog button listener that opens StatisticsActivity for one database. It passes the database
 * name as the DBNAME extra and starts the activity from the stored activity. The dialog itself is
 * not dismissed here.
 */
package app.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.nortetec.elist.install.download_screen.DatabaseManagerActivity;

public final class OpenDatabaseListener implements DialogInterface.OnClickListener {
    private Activity activity;
    private String dbName;

    public OpenDatabaseListener(DatabaseManagerActivity activity, String dbName) {
        this.activity = activity;
        this.dbName = dbName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent it = new Intent(activity, StatisticsActivity.class);
        it.putExtra("DBNAME", dbName);
        this.activity.startActivity(it);
    }
}

/*
 * Handles confirmation of the delete dialog for the database at the holder's adapter position. For
 * a name the controller lists as installed, it moves the selection off that entry if needed, drops
 * the entry from the store's array and deletes its file under files/data. For any other name, it
 * removes a pending install file. In both cases it strips the name from the two pipe-separated
 * download preferences, resets the item's flags and refreshes its row.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;

import app.core.DatabaseInstaller.FileDeleter;

final class DatabaseDeleteListener implements DialogInterface.OnClickListener {
    private DatabaseAdapter.DatabaseItemViewHolder holder;

    DatabaseDeleteListener(DatabaseAdapter.DatabaseItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The position is read at click time, so it matches the row as it stands when the dialog
        // is confirmed.
        deleteData(this.holder.adapter, this.holder.getAdapterPosition());
        dialog.dismiss();
    }

    private void deleteData(DatabaseAdapter adapter, int index) {
        // Walks the item list without acting on any entry.
        for (Object ignored : adapter.items) {
        }
        String selectedDbName = ((AppUpdateInfo) adapter.items.get(index)).name;

        // A non-negative index means the controller lists the name as installed.
        int installedDbIndex = adapter.controller.indexOf(selectedDbName);

        if (installedDbIndex >= 0) {
            DatabaseCache dbHelper = DatabaseCache.getInstance2(adapter.activity);
            // The selection moves off the entry being deleted before that entry is removed: to the
            // previous index, or to index 1 when it is entry 0.
            if (installedDbIndex == dbHelper.dbIndex) {
                int selectIndex;
                int currentDatabaseIndex = dbHelper.dbIndex;
                if (currentDatabaseIndex > 0) {
                    selectIndex = currentDatabaseIndex - 1;
                } else {
                    selectIndex = currentDatabaseIndex + 1;
                }

                dbHelper.selectDb(selectIndex, true);
            }

            if (installedDbIndex >= 0) {
                FeatureFlags.sendEvent(dbHelper.appContext, "Database", "Delete", dbHelper.store.getName(installedDbIndex));
                ContactDatabase databases = dbHelper.store;
                Context context = dbHelper.appContext;
                if (installedDbIndex < (databases.entries != null ? databases.entries.length : 0) && installedDbIndex >= 0) {
                    AppUpdateInfo removed = databases.entries[installedDbIndex];
                    int length;
                    if (databases.entries != null) {
                        length = databases.entries.length;
                    } else {
                        length = 0;
                    }
                    length--;
                    // Copy every entry except the removed one.
                    AppUpdateInfo[] remaining = new AppUpdateInfo[length];
                    for (int i = 0; i < remaining.length; i++) {
                        remaining[i] = databases.entries[i < installedDbIndex ? i : i + 1];
                    }
                    databases.entries = remaining;
                    // The current location moves down one place when an entry before it goes.
                    if (dbHelper.dbIndex > installedDbIndex) {
                        dbHelper.selectDb(dbHelper.dbIndex - 1, true);
                    }
                    File dbfile = new File(context.getFilesDir().getAbsolutePath() + "/data", removed.name);
                    if (dbfile.exists()) {
                        FileDeleter.delete(dbfile);
                    }
                    FeatureFlags.setLongPref(context, removed.name + "_LastUpdated", 0L);
                }
            }
        } else {
            // Not installed: only a pending file named INSTALL- plus the trimmed name under
            // files/data is removed, and the item's error message is cleared along with it.
            File dbfile = new File(adapter.activity.getFilesDir().getAbsolutePath() + "/data//INSTALL-" + ((AppUpdateInfo) adapter.items.get(index)).name.trim());
            if (dbfile.exists()) {
                FileDeleter.delete(dbfile);
                FeatureFlags.sendEventFull(adapter.activity, "Database", "Delete", (String) null, 0L, (String) null, ((AppUpdateInfo) adapter.items.get(index)).label);
                ((AppUpdateInfo) adapter.items.get(index)).errorMessage = null;
            }
        }

        String dbName = FeatureFlags.getStringPref(adapter.activity, "DownloadedDatabases", "");
        String dbDisplayName = FeatureFlags.getStringPref(adapter.activity, "DownloadedDatabasesDisplay", "");
        // Both preferences are parallel lists with a '|' after each entry, rebuilt without the
        // entries equal to selectedDbName; the display list needs at least as many entries as the
        // name list. Example: names "a|b|" and displays "A|B|" with "a" deleted become "b|" and
        // "B|".
        String[] arr = dbName.split("\\|");
        String[] displayarr = dbDisplayName.split("\\|");

        dbName = "";
        dbDisplayName = "";

        for(int i = 0; i < arr.length; ++i) {
            if (!arr[i].equals(selectedDbName)) {
                dbName = dbName + arr[i] + "|";
                dbDisplayName = dbDisplayName + displayarr[i] + "|";
            }
        }

        FeatureFlags.setStringPref(adapter.activity, "DownloadedDatabases", dbName);
        FeatureFlags.setStringPref(adapter.activity, "DownloadedDatabasesDisplay", dbDisplayName);

        ((AppUpdateInfo) adapter.items.get(index)).available = false;
        ((AppUpdateInfo) adapter.items.get(index)).downloading = false;
        ((AppUpdateInfo) adapter.items.get(index)).installedCode = -1;
        ((AppUpdateInfo) adapter.items.get(index)).latestCode = 1900;
        // Only this row is redrawn, after its flags were reset above to not available, not
        // downloading and installed code -1.
        adapter.notifyItemChanged(index);
        Toast.makeText(this.holder.adapter.activity, "Database deleted", Toast.LENGTH_SHORT).show();
    }

}

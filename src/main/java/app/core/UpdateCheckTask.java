/*
 * Runs one background pass that checks installed databases for updates and downloads the ones that
 * qualify. It loads the installed entries from the cached ContactDatabase, fetches the remote
 * update list, merges the two lists, and keeps only entries that are available, outdated, not
 * marked "Application", compatible with the app version and not already downloading. The kept
 * entries are sorted and downloaded one by one until a fetch or a download fails. If any entry was
 * queued, the database timestamp is updated.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import com.nortetec.elist.install.download_screen.DatabaseManagerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public final class UpdateCheckTask implements Runnable {
    private InstanceHolder updateSource;
    /**
     * Always true from the only constructor shown; it is read only in the debug log line.
     */
    private boolean calledFromService;
    Context context;

    public UpdateCheckTask(InstanceHolder source, Context appContext) {
        updateSource = source;
        calledFromService = true;
        context = appContext;
    }

    @Override
    public final void run() {
        Logger2.debug("AUTO_UPDATESJobService", "checkUpdates doInBackground, called_from_service=" + calledFromService);
        boolean checkNext = false;

        DatabaseCache cache = DatabaseCache.getInstance2(context);
        // Creates the store lazily and clears currentDb at the same moment, so the cache never
        // pairs a new store with a stale current database.
        if (cache.store == null) {
            cache.currentDb = null;
            cache.store = new ContactDatabase(cache.appContext);
        }
        ContactDatabase contactDb = cache.store;
        if (contactDb != null) {
            AppUpdateInfo[] installedEntries = contactDb.entries;
            if (installedEntries == null) {
                Logger2.error("DatabaseAutoUpdater", "Installed Array is null!");
            }
            else {
                ArrayList installed = new ArrayList<>(Arrays.asList(installedEntries));

                ArrayList<AppUpdateInfo> remote = UpdateListParser.fetchUpdates(context, null, FeatureFlags.getUuidEmail(context));
                // A null remote list is only logged; the merge below still runs with the null
                // list.
                if (remote == null) {
                    Logger2.error("DatabaseAutoUpdater", "Update data is null!");
                }
                //  merge with data from the installed databases
                ArrayList<AppUpdateInfo> toCheck = DatabaseManagerActivity.mergeDatabases(remote, installed);
                ArrayList newUpdates = new ArrayList<>();
                int count = toCheck.size();
                // Each entry passes through the checks in order. For example, an entry that is
                // available, has installedCode 3 and currentCode 5, has a latestVersion of "2.0"
                // and runs under app version "2.1" (comparison result of 0 or more) is queued. If
                // the app version were "1.9", the entry would be skipped silently.
                for (int i = 0; i < count; i += 1) {
                    AppUpdateInfo entry = toCheck.get(i);
                    if (entry == null) {
                        // Skip invalid entry
                    }
                    else if (!entry.available) {
                        // Skip unavailable databases
                    }
                    else if (!(entry.installedCode < entry.currentCode)) {
                        // Skip if the installed version is up-to-date
                    }
                    else if (entry.version != null
                            && entry.version.compareToIgnoreCase("Application") == 0) {
                        // Entries whose version is "Application", matched ignoring case, are only
                        // logged. They are never queued, and they do not set checkNext.
                        Logger2.info("AUTO_UPDATES", "Application Update Found");
                    }
                    else if (TextUtils.isEmpty(entry.latestVersion)
                            || FeatureFlags.getAppVersionName() == null
                            || AppUpdateInfo.compareVersionNames(FeatureFlags.getAppVersionName(), entry.latestVersion) >= 0) {
                        // An entry already marked as downloading is skipped, so the same database
                        // is not fetched twice while an earlier update is still pending
                        // installation.
                        if (entry.downloading) {
                            Logger2.info("AUTO_UPDATES", "There already is an update pending installation for " + entry.label + ". Do not try to download another update. Installed: " + entry.installedCode + " Available: " + entry.currentCode);
                        }
                        else {
                            checkNext = true;
                            newUpdates.add(entry);
                        }
                    }
                }
                // Sorting fixes the download order, and that order matters because the loop below
                // stops at the first failure.
                Collections.sort(newUpdates, new UpdateEntryComparator(this));
                boolean checkServer = false;
                new UpdateListParser();
                // checkServer acts as a stop flag: once a per-entry fetch returns nothing or a
                // download reports an error, the remaining entries are not attempted in this run.
                for (int i = 0; i < newUpdates.size() && !checkServer; i += 1) {
                    remote = UpdateListParser.fetchUpdates(context, (AppUpdateInfo) newUpdates.get(i), FeatureFlags.getUuidEmail(context));
                    if (remote == null || remote.isEmpty()) {
                        checkServer = true;
                    }
                    else {
                        // Every download goes to the same data folder under the app's private
                        // files directory, and only the first entry of the fetched list is
                        // downloaded.
                        String target = context.getFilesDir().getAbsolutePath() + "/data";
                        if (DatabaseDownloader.instance == null) {
                            DatabaseDownloader.instance = new DatabaseDownloader();
                        }
                        String downloadError = DatabaseDownloader.download(context, target, false, remote.get(0), null, null);
                        // The downloader reports success as an empty or null string, so any
                        // non-empty message counts as a failure.
                        checkServer = !TextUtils.isEmpty(downloadError);
                    }
                }
                // The timestamp is written whenever at least one entry was queued, even if every
                // download in the loop failed.
                if (checkNext) {
                    DatabaseCache.getInstance2(context).setDbTimestamp(Long.valueOf(System.currentTimeMillis()));
                }
            }
        }
    }
}

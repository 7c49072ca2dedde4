/*
 * Fetches a database file into a temp file under parentDir, or reuses an earlier download, then
 * hands it to DatabaseInstaller and records the outcome. Progress goes to importListener as a 0 to
 * 100 percentage and status text goes to callback. Any exception is caught, logged and returned as
 * the message text. On success it stamps the item's update time, clears its download state in
 * DatabaseAdapter and adds the name and label to the downloaded-database lists in prefs. On
 * failure it stores the error as the item's version and cancels its download. The network read
 * blocks the calling thread.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads a database file and installs it.
 *
 */
public final class DatabaseDownloader {
    static DatabaseDownloader instance;

    /**
     * Downloads the database described by item and installs it.
     *
     * @param parentDir where the file is downloaded to.
     * @return the error message, or null on success.
     */
    public static String download(final Context context, String parentDir,
                                  boolean isManual, AppUpdateInfo item, DatabaseDownloader.DownloadListener callback, DatabaseDownloadTask importListener) {
        InputStream in = null;
        OutputStream out = null;
        String error = null;
        File currentlyDownloading = null;

        long bytesRead = 0;
        long total = 0;
        // These prefs map item.name to the URL last fully copied for it; the value is written only
        // after the stream copy finishes, before install.
        SharedPreferences mPref = context.getSharedPreferences("filedownload_prefs",Context.MODE_PRIVATE);
        String tempDownload = mPref.getString(item.name, null);
        // A download stored under item.name with the same checksum is reused and installed without
        // the network step, while that file is there (the value is the LINK, not a local file).
        if (!TextUtils.isEmpty(tempDownload) && tempDownload.equals(item.checksum) && new File(tempDownload).isFile()) {
            currentlyDownloading = new File(tempDownload);
        }
        try {
            if(currentlyDownloading == null) {
                // item.checksum serves as the download URL here, and it is also what gets stored
                // in prefs afterwards.
                URLConnection connection = new URL(item.checksum).openConnection();
                // Size comes from the Content-Fullsize header, then Content-Length, then a large
                // placeholder, so total is positive inside the loop and the division there never
                // divides by zero.
                total = connection.getHeaderFieldInt("Content-Fullsize", -1);
                if (total <= 0) {
                    total = connection.getContentLength();
                }
                if (total <= 0) {
                    total = 99999999;

                }
                in = connection.getInputStream();
                String inputError = null;
                if (in == null) {
                    inputError = "Null Stream";
                }
                if (inputError != null) {
                    throw new Exception(inputError);
                }
                int count;
                if (importListener != null) {
                    importListener.reportProgress(0.0F);
                }

                File fileDir = new File(parentDir);
                fileDir.mkdirs();
                //Create a new temp file.
                currentlyDownloading = File.createTempFile("TEMP-",".TEMP",fileDir);
                out = new FileOutputStream(currentlyDownloading);

                byte[] data = new byte[8192];
                while ((count = in.read(data)) != -1) {
                    bytesRead += count;
                    out.write(data, 0, count);
                    //Update Progress
                    long progress = (bytesRead < total)? bytesRead:(total-1);
                    progress *= 100;
                    if (importListener != null && total > 0) {
                        progress /= total;
                        importListener.reportProgress((float) progress);
                    }
                }
                out.close();
                in.close();
                // Reached only after the whole stream was copied, so the reuse check above never
                // matches a partial download.
                mPref.edit().putString(item.name, item.checksum).apply();
            }
            //Now install the Downloaded file as DB.

            DatabaseInstaller.FileDeleter.install(context, Uri.fromFile(currentlyDownloading), parentDir, item.name);
        } catch (Exception e) {
            // Failures in the download or the install land here: both streams are closed quietly,
            // the downloaded or reused file is deleted, and the message becomes the return value.
            FirebaseCrashlytics.getInstance().recordException(e);
            try { if (out != null) out.close(); } catch (Exception ignored) { }
            try { if (in != null) in.close(); } catch (Exception ignored) { }
            if (currentlyDownloading != null) {
                //noinspection ResultOfMethodCallIgnored
                currentlyDownloading.delete();
            }
            Logger2.error("FILEDOWNLOADER","Failed to save Database. Got Error: " + e.getMessage());
            error = e.getMessage();
        }
        // The final report uses the real byte count, so 1000 of 1000 bytes gives 100. It is
        // skipped for a reused file, because total then stays 0.
        if (importListener != null && total > 0) {
            long progress = bytesRead * 100;
            progress /= total;
            importListener.reportProgress((float) progress);
        }

        if (callback != null) {
            // callback always gets 100 here; only the status text differs, "Current" on success
            // and item.statusText() on failure.
            callback.onProgress(error==null||error.isEmpty() ? "Current" : item.statusText(),100.0F);
        }

        //Analytics
        if (error != null && !error.isEmpty()) {
            // Failure branch: the error text is saved as the item's version and its pending
            // download is cancelled.
            FeatureFlags.sendEvent(context,"Database","Install Failed", ((isManual)?"Manual Server":"Auto"));
            DatabaseAdapter.setItemVersion(item.name,error);
            DatabaseAdapter.cancelDownload(item.name);
            Logger2.error("File Downloader",
                    "Error downloading database. Please try again later.\nTime: " + System.currentTimeMillis() + "\nError: " + error);
            // Manual runs get a second report that resets progress to 0 with a failure label.
            if(isManual && callback != null) {
                callback.onProgress("Download Failed", 0.0F);
            }
        } else {
            FeatureFlags.sendEvent(context,"Database","Install Success", ((isManual)?"Manual Server":"Auto"));
            Logger2.info("Database Update","Install Success! Update type: " +
                    (isManual ? "Manual Server" : "Auto") + " Time: " + System.currentTimeMillis());
            DatabaseAdapter.markDownloading(item.name);
            DatabaseAdapter.cancelDownload(item.name);
            // totalBytes receives the install time in milliseconds, and the same value is saved in
            // prefs under the name plus "_LastUpdated".
            item.totalBytes = System.currentTimeMillis() ;
            FeatureFlags.setLongPref(context, item.name + "_LastUpdated",
                    item.totalBytes);
            // Names are appended with a '|' separator, so "a|" becomes "a|b|". A name already in
            // the list is not appended again.
            String names = FeatureFlags.getStringPref(context, "DownloadedDatabases", "");
            if (!("|" + names).contains("|" + item.name + "|")) {
                names += item.name + "|";
                FeatureFlags.setStringPref(context, "DownloadedDatabases", names);
                // The display list gets a label only when the name was newly added, so each name
                // adds exactly one label.
                names = FeatureFlags.getStringPref(context, "DownloadedDatabasesDisplay", "");
                names += item.label + "|";
                FeatureFlags.setStringPref(context, "DownloadedDatabasesDisplay", names);
            }
        }
        return error;
    }

    public interface DownloadListener {
        void onProgress(String status, float progress);

        void onFinished(DownloadProgressView view);
    }
}

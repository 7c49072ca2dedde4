/*
 * Background task that fetches the available updates for one database and downloads the first one
 * into the app's files/data directory. It reports stage names and progress to an optional
 * DownloadListener along the way. doInBackground returns an error message string, which is empty
 * on success or when no update was found. onPostExecute shows a toast only when that string is
 * non-empty.
 */
package app.core;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.nortetec.elist.install.download_screen.DatabaseManagerActivity;

import java.util.ArrayList;

public final class DatabaseDownloadTask extends AsyncTask {

    private DatabaseDownloader.DownloadListener progressListener;
    private DatabaseManagerActivity activity;
    private AppUpdateInfo database;
    private UpdateListParser downloadHelper = new UpdateListParser();

    /**
     * This constructor leaves activity, listener and database null, yet doInBackground and
     * onPostExecute read activity and database.
     */
    public DatabaseDownloadTask() {}

    public DatabaseDownloadTask(DatabaseManagerActivity activity, DatabaseDownloader.DownloadListener progressListener, AppUpdateInfo database) {
        this.activity = activity;
        this.progressListener = progressListener;
        this.database = database;
    }

    @Override
    protected final void onPreExecute() {
        if (progressListener != null) progressListener.onProgress("Preparing", 0f);
    }

    @Override
    protected final String doInBackground(Object[] ignore) {
        String errorMessage = "";
        ArrayList<AppUpdateInfo> updates = UpdateListParser.fetchUpdates(activity, database, FeatureFlags.getUuidEmail(activity));
        if (progressListener != null) progressListener.onProgress("Downloading\u2026", 0f);
        // Only the first update is downloaded; a null or empty list sends "Download Failed" to the
        // listener but returns an empty message, so no toast appears.
        if (updates != null && updates.size() > 0) {
            // The shared downloader instance is created on first use.
            if (DatabaseDownloader.instance == null) DatabaseDownloader.instance = new DatabaseDownloader();
            errorMessage = DatabaseDownloader.download(activity, activity.getFilesDir().getAbsolutePath() + "/data", true, updates.get(0), progressListener, this);
        } else if (progressListener != null) progressListener.onProgress("Download Failed", 0f);
        return errorMessage;
    }

    @Override
    protected final void onPostExecute(Object objectErrorMessage) {
        String errorMessage = (String) objectErrorMessage;
        // The toast text contains the database label and the returned error message.
        if (!TextUtils.isEmpty(errorMessage)) Toast.makeText(activity, "Database download failed: " + database.label + ". Please try again later.\nError message: " + errorMessage, Toast.LENGTH_SHORT).show();
        super.onPostExecute(errorMessage);
    }

    @Override
    protected final void onProgressUpdate(Object[] objectProgress) {
        // The progress values must be a Float array with at least one element.
        Float[] progress = (Float[]) objectProgress;
        if (progressListener != null) progressListener.onProgress("Downloading\u2026", progress[0].floatValue());
        super.onProgressUpdate(progress);
    }

    /**
     * Unlike publishProgress, this calls the listener and the base hook directly on the calling
     * thread instead of posting them to the UI thread.
     */
    protected final void reportProgress(Float... progress) {
        if (progressListener != null) progressListener.onProgress("Downloading\u2026", progress[0]);
        super.onProgressUpdate(progress);
    }

    @Override
    protected final void onCancelled() {
        // After cancellation AsyncTask runs this instead of onPostExecute, so the listener sees
        // "Canceled" and no error toast is shown.
        if (progressListener != null) progressListener.onProgress("Canceled", 0f);
        super.onCancelled();
    }
}

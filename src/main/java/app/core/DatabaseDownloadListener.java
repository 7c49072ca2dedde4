/*
 * Download listener for a database row that forwards progress to a progress view once one is
 * handed over, and posts ShowPlaceholderTask to the UI thread for the database named by
 * R.string.urdu.
 */
package app.core;

import com.nortetec.elist.R;

public final class DatabaseDownloadListener implements DatabaseDownloader.DownloadListener {
	final DatabaseAdapter.DatabaseItemViewHolder owner;
    private DownloadProgressView progressBar;

    DatabaseDownloadListener(DatabaseAdapter.DatabaseItemViewHolder owner) {
		this.owner = owner;
        this.progressBar = null;
	}
    
	@Override
	public final void onProgress(String dbName, float progress) {
		// Progress values that arrive before onFinished supplies a view are dropped; dbName must
		// be non-null for the comparison below.
		if (this.progressBar != null)
			this.progressBar.setProgress(progress);
		if (dbName.equals(this.owner.adapter.activity.getString(R.string.urdu))) {
			this.owner.adapter.activity.runOnUiThread(new ShowPlaceholderTask(this));
		}
	}
	
	@Override
	public final void onFinished(DownloadProgressView progress) {
		this.progressBar = progress;
	}
}

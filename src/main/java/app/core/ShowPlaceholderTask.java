/*
 * Runnable that reaches the views through the listener's owner. It hides the progress view (8 is
 * View.GONE), shows the action button (0 is View.VISIBLE) and sets the button's download-done
 * icon, so it must run on the UI thread.
 */
package app.core;

final class ShowPlaceholderTask implements Runnable {
    private DatabaseDownloadListener owner;

    ShowPlaceholderTask(DatabaseDownloadListener callback) {
        this.owner = callback;
    }

    @Override
    public final void run() {
        this.owner.owner.progressView.setVisibility(8);
        this.owner.owner.actionButton.setVisibility(0);
        this.owner.owner.actionButton.setImageResource(R.drawable.ic_db_download_done);
    }
}

package app.core;

/**
 * Runs on the UI thread once ResponseFetcher has filled the feedback form's holder.
 */
final class ResponseCallback implements Runnable {
    private FeedbackActivity activity;

    ResponseCallback(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Logger2.log("Feedback", "Device details collected: " + (activity.loader != null && activity.loader.device != null));
    }
}

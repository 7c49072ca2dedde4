/*
 * Reports the outcome of a feedback send. On success it shows a short toast and calls finish on
 * the task's owner; on failure it shows a long toast and leaves the owner open.
 */
package app.core;

import android.content.Context;
import android.widget.Toast;

final class FeedbackToastRunnable implements Runnable {
    private FeedbackSendTask host;
    private Context context;

    private boolean success;

    FeedbackToastRunnable(final FeedbackSendTask host, final boolean success) {
        this.host = host;
        this.success = success;
        // host.owner is read during construction, so it must already be set when this runnable is
        // created.
        this.context = this.host.owner.getApplicationContext();
    }

    @Override
    public final void run() {
        if (this.success) {
            this.context.getResources();
            // A duration of 0 is Toast.LENGTH_SHORT; the 1 used for failure is Toast.LENGTH_LONG.
            Toast.makeText(this.context, "Thank you for your feedback!", 0).show();
            this.context.getResources();
            this.host.owner.finish();
            return;
        }
        this.host.owner.getResources();
        Toast.makeText(this.context, "Failed to send feedback.", 1).show();
        this.context.getResources();
    }
}

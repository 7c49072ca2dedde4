/*
 * Shows the host's popup at the top of the window, anchored to the given view and offset
 * horizontally by the anchor's width. When the delay is positive, it also schedules a
 * DismissDialogTask. Any exception while showing is swallowed.
 */
package app.core;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;

final class DelayedPopupShower implements Runnable {

    final Callbacks host;
    final int delayMillis;
    private View anchor;

    DelayedPopupShower(Callbacks host, View anchor, int delayMillis) {
        this.host = host;
        this.anchor = anchor;
        this.delayMillis = delayMillis;
    }

    @Override
    public final void run() {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity)host.activity).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenHeight = metrics.heightPixels;
            int screenWidth = metrics.widthPixels;

            host.popup.showAtLocation(anchor, Gravity.TOP, anchor.getWidth(), 0);

            if (delayMillis > 0) {
                // new Handler() binds to the calling thread's Looper, so run must be called on a
                // thread that has one. Otherwise the constructor throws and the catch drops the
                // dismiss.
                new Handler().postDelayed(new DismissDialogTask(this), delayMillis);
            }
        } catch (Exception ex) {

        }
    }
}

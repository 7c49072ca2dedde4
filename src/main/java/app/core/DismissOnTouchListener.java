package app.core;

import android.view.MotionEvent;
import android.view.View;

final class DismissOnTouchListener implements View.OnTouchListener {
    private Callbacks host;

    DismissOnTouchListener(Callbacks host) {
        this.host = host;
    }

    /**
     * Dismisses the host popup on every touch event. Returning false leaves the event for
     * the view's own handling.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        host.dismiss();
        return false;
    }
}

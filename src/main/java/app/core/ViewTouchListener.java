/*
 * Touch listener whose result comes only from Tooltip.isTouchConsumed, ignoring the view, the
 * event and the stored tooltip.
 */
package app.core;

import android.view.MotionEvent;
import android.view.View;

final class ViewTouchListener implements View.OnTouchListener {
    private Tooltip owner;

    ViewTouchListener(Tooltip owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return Tooltip.isTouchConsumed();
    }
}

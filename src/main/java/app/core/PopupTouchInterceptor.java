package app.core;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handling of the tooltip's popup window. A touch inside dismisses it when dismissOnTouch is
 * set; a touch outside is swallowed unless the tooltip is cancelable (then the window closes it).
 */
final class PopupTouchInterceptor implements View.OnTouchListener {
    private Tooltip tooltip;

    PopupTouchInterceptor(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        boolean outside = x < 0 || x >= this.tooltip.container.getMeasuredWidth()
                || y < 0 || y >= this.tooltip.container.getMeasuredHeight();
        if (!this.tooltip.cancelable && event.getAction() == MotionEvent.ACTION_DOWN && outside) {
            return true;
        }
        if (!this.tooltip.cancelable && event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && this.tooltip.dismissOnTouch) {
            this.tooltip.dismiss();
            return true;
        }
        return false;
    }
}

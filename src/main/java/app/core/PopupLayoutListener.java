/*
 * Global-layout listener for a Tooltip popup. While the text view is wider than the tooltip's
 * cornerRadius value, it narrows the view to that width and rewraps the window, then waits for the
 * next layout pass. Once the view fits, it unregisters itself, passes later layout events to the
 * tooltip's scroll listener, moves the window to the computed offset and adds the overlay.
 */
package app.core;

import android.graphics.PointF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

final class PopupLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private Tooltip popup;

    PopupLayoutListener(Tooltip popup) {
        this.popup = popup;
    }

    @Override
    public final void onGlobalLayout() {
        PopupWindow popupWindow = popup.popupWindow;
        // Does nothing before the window exists or after the tooltip is dismissed.
        if (popupWindow == null || popup.dismissed) return;

        if (popup.cornerRadius > 0 && popup.textView.getWidth() > popup.cornerRadius) {
            View tv = popup.textView;
            float width = popup.cornerRadius;

            ViewGroup.LayoutParams lp = tv.getLayoutParams();
            if (lp == null) lp = new ViewGroup.LayoutParams((int)width, tv.getHeight());
            else lp.width = (int)width;
            tv.setLayoutParams(lp);

            // Returns still registered so the next pass checks the width again; for example, width
            // 300 with limit 200 is set to 200, and the next pass finds 200 not over the limit and
            // goes on.
            popupWindow.update(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return;
        }

        // API 16 renamed the removal method, so older versions use the earlier name.
        if (Build.VERSION.SDK_INT >= 16)
            popupWindow.getContentView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        else {
            popupWindow.getContentView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        popupWindow.getContentView().getViewTreeObserver().addOnGlobalLayoutListener(popup.scrollListener);

        final PointF offset = Tooltip.calculateLocation(popup);

        popupWindow.setClippingEnabled(true);
        popupWindow.update((int)offset.x, (int)offset.y, popupWindow.getWidth(), popupWindow.getHeight());
        popupWindow.getContentView().requestLayout();
        Tooltip.addOverlay(popup);
    }
}

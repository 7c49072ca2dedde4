/*
 * Waits for the tooltip's first layout pass, then unregisters itself, starts the tooltip animation
 * when padding is enabled and requests another layout of the content view.
 */
package app.core;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

final class TooltipLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private Tooltip owner;

    TooltipLayoutListener(Tooltip owner) {
        this.owner = owner;
    }

    @Override
    public final void onGlobalLayout() {
        // The tooltip may already have been dismissed at this point
        final PopupWindow window = this.owner.popupWindow;
        if (window != null && !this.owner.dismissed) {
            final View tooltipView = window.getContentView();

            // removeOnGlobalLayoutListener exists only from API 16; older versions need the
            // deprecated name.
            if (Build.VERSION.SDK_INT >= 16) {
                tooltipView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                tooltipView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

            if (this.owner.paddingEnabled) {
                Tooltip.startAnimation(this.owner);
            }

            // The listener is already removed, so this new layout pass does not call it again.
            window.getContentView().requestLayout();
        }
    }
}

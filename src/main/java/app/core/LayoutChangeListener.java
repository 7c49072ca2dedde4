package app.core;

import android.os.Build;
import android.view.ViewTreeObserver;

/**
 * Dismisses the tooltip when its root view is no longer shown, e.g. after the screen closed.
 */
final class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private Tooltip tooltip;

    LayoutChangeListener(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public final void onGlobalLayout() {
        if (this.tooltip.dismissed) {
            // onDismiss may have run already and nulled the popup; then there is nothing to remove.
            if (this.tooltip.popupWindow != null) {
                if (Build.VERSION.SDK_INT >= 16) {
                    this.tooltip.popupWindow.getContentView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    this.tooltip.popupWindow.getContentView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
            return;
        }
        if (this.tooltip.rootLayout != null && !this.tooltip.rootLayout.isShown()) {
            this.tooltip.dismiss();
        }
    }
}

/*
 * Waits for the first global layout of a Tooltip's popup content. Then, unless the popup is gone
 * or the tooltip was dismissed, it unhooks itself, clears the tooltip's callback and shows its
 * container.
 */
package app.core;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

// Class Declarations
final class PopupLayoutListener2 implements ViewTreeObserver.OnGlobalLayoutListener {
    // Instance Variables
    private Tooltip tooltip;

    PopupLayoutListener2(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public final void onGlobalLayout() {
        if (this.tooltip.popupWindow != null && !this.tooltip.dismissed) {
            View view = this.tooltip.popupWindow.getContentView();
            // Unhooking first makes this run once per registration; API 16 introduced the new
            // removal name, and older releases only offer the deprecated one.
            if (Build.VERSION.SDK_INT >= 16) {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            Tooltip.getPendingCallback();
            Tooltip.clearCallback(this.tooltip);
            this.tooltip.container.setVisibility(View.VISIBLE);
        }
    }
}

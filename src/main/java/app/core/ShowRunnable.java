package app.core;

import android.util.Log;
import android.view.Gravity;

/**
 * Posted by Tooltip.show(): opens the popup over the root layout once the root is shown. The
 * layout listeners then move it to its place next to the anchor.
 */
final class ShowRunnable implements Runnable {
    private Tooltip tooltip;

    ShowRunnable(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public final void run() {
        // Dismissed before the post ran: onDismiss has nulled the popup and root.
        if (this.tooltip.dismissed || this.tooltip.rootLayout == null) {
            return;
        }
        if (this.tooltip.rootLayout.isShown()) {
            this.tooltip.popupWindow.showAtLocation(this.tooltip.rootLayout, Gravity.NO_GRAVITY,
                    this.tooltip.rootLayout.getWidth(), this.tooltip.rootLayout.getHeight());
        } else {
            Log.e(Tooltip.TAG, "Tooltip cannot be shown, root view is invalid or has been closed.");
        }
    }
}

package app.core;

import android.view.KeyEvent;
import android.view.View;

/**
 * On devices without a touchscreen the popup takes key focus: BACK dismisses the tooltip.
 */
final class TooltipKeyListener implements View.OnKeyListener {
    private Tooltip tooltip;

    TooltipKeyListener(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            this.tooltip.dismiss();
            return true;
        }
        return false;
    }
}

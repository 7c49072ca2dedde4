/*
 * Moves the details pager one page left or right on D-pad presses and reports every other key as
 * unhandled.
 */
package app.core;

import android.view.KeyEvent;
import android.view.View;

final class PagerKeyListener implements View.OnKeyListener {
    private DetailsFragment owner;

    PagerKeyListener(DetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean handled;
        keyCheck:
        {
            // Only key-down events (action 0) act. Key codes 21 and 22 are D-pad left and right
            // and give -1 and +1 with a smooth scroll, while up events and other keys return false
            // and pass on.
            if (event.getAction() == 0) {
                switch (keyCode) {
                    case 21:
                    case 22:
                        this.owner.viewPager.setCurrentItem(this.owner.viewPager.getCurrentItem() + (keyCode == 21 ? -1 : 1), true);
                        handled = true;
                        break keyCheck;
                }
            }

            handled = false;
        }

        return handled;
    }
}

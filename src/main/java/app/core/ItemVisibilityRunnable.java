package app.core;

import android.view.MenuItem;

/**
 * Shows the "save to SmartList" menu item of a DetailsFragment only for an item not yet saved,
 * once the menu exists.
 */
final class ItemVisibilityRunnable implements Runnable {
    private DetailsFragment fragment;
    private boolean saved;

    ItemVisibilityRunnable(DetailsFragment fragment, boolean saved) {
        this.fragment = fragment;
        this.saved = saved;
    }

    @Override
    public final void run() {
        MenuItem item = fragment.menu != null ? fragment.menu.findItem(R.id.save_to_smartlist) : null;
        if (item != null) {
            item.setVisible(!saved);
        }
    }
}

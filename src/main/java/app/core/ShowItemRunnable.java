/*
 * Makes the list-download item visible in the owner's host options menu. It does nothing when that
 * menu is null or has no such item.
 */
package app.core;

import android.view.MenuItem;

final class ShowItemRunnable implements Runnable {
    private DelayedStartListener owner;

    ShowItemRunnable(DelayedStartListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if(owner.host.optionsMenu != null) {
            MenuItem item = owner.host.optionsMenu.findItem(R.id.action_list_download);
            if(item != null) item.setVisible(true);
        }
    }
}

/*
 * Runnable that shows every location item in the menu, then hides the given item and shows the
 * manage-locations entry.
 */
package app.core;

import android.view.MenuItem;

final class LocationMenuUpdater implements Runnable {
    private LocationNavigationView menu;
    private MenuItem item;

    LocationMenuUpdater(LocationNavigationView menu, MenuItem item ) {
        this.menu = menu;
        this.item = item;
    }

    @Override
    public void run() {
        for (MenuItem i : menu.itemLocations.keySet()) {
            i.setVisible(true);
        }
        // This runs after the loop, so the item stays hidden even if it is a location key.
        item.setVisible(false);
        menu.getMenu().findItem(R.id.manageLocations).setVisible(true);
    }
}

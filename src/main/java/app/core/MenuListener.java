package app.core;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

/**
 * A choice in the filter menu of the quick bar: checks it, keeps it as the default for the next
 * showing and reports it to the bar's listener as a menu choice (flag true).
 */
final class MenuListener implements PopupMenu.OnMenuItemClickListener {
    private final ActionBarLayout owner;

    MenuListener(ActionBarLayout owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        item.setChecked(true);
        owner.defaultId = item.getItemId();
        if (owner.itemClickListener != null) {
            return owner.itemClickListener.onItemSelected(true, item.getItemId());
        }
        return true;
    }
}

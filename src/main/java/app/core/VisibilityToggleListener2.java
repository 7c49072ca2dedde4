/*
 * Switches the settings screen between two sets of controls when a toggle changes. When checked,
 * only the search-sort group shows and the recent-actions and search-all-name groups are hidden.
 * Unchecked does the reverse.
 */
package app.core;

import android.view.View;
import android.widget.CompoundButton;

final class VisibilityToggleListener2 implements CompoundButton.OnCheckedChangeListener {

    private SettingsActivity2 holder;

    VisibilityToggleListener2(SettingsActivity2 holder) {
        this.holder = holder;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // GONE also drops the hidden groups from the layout, so the visible ones take up their
        // space.
        holder.recentActionsGroup.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        holder.searchAllNameGroup.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        holder.searchSortGroup.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }
}

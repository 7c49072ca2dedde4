package app.core;

import com.google.android.material.tabs.TabLayout;

/**
 * The section's tabs: the first (items) collapses the filter panel, the other (filters) opens it.
 */
final class TabSelectedListener implements TabLayout.OnTabSelectedListener {
    private FilterView owner;

    TabSelectedListener(FilterView owner) {
        this.owner = owner;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        owner.toggleFilterView(tab.getPosition() == 0 ? 2 : 1, owner.getView());
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }
}

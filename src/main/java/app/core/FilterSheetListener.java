package app.core;

import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Passes panel events to the FilterView. Mode 1 applies the filters and mode 2 resets them.
 */
final class FilterSheetListener implements FilterPanel.OnFilterChangeListener {
    private FilterView owner;
    private PanelHolder panel;

    FilterSheetListener(FilterView view, PanelHolder holder) {
        this.owner = view;
        this.panel = holder;
    }

    @Override
    public final void onViewMoved(View view, float offset) {
        this.panel.slidingPanel.moveView(view, offset);
    }

    @Override
    public final void onApplyFilters() {
        Collections.sort(new ArrayList(owner.state.filters));
        // Sorts a copy, so the owner's filter list is left in its order. An empty list closes the
        // panel instead of changing mode.
        List filters = new ArrayList(owner.state.filters);
        Collections.sort(filters);
        if (!filters.isEmpty()) {
            owner.setMode(1, owner.getView());
        } else {
            this.panel.close();
            Toast.makeText(owner.getContext(), "No filters available.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onResetFilters() {
        this.owner.setMode(2, this.owner.getView());
    }
}

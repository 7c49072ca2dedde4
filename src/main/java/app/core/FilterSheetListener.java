/*
 * Responds to a sliding pane opening and closing. On open, it shows the owner's filter view (mode
 * 1) if the owner has visible filters. Otherwise it closes the pane again and shows a short toast.
 * Closing the pane switches the filter view to mode 2.
 */
package app.core;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class FilterSheetListener implements SlidingPaneLayout.PanelSlideListener {
    private FilterView owner;
    private SlidingPaneLayout panel;

    FilterSheetListener(FilterView view, SlidingPaneLayout holder) {
        this.owner = view;
        this.panel = holder;
    }

    @Override
    public final void onPanelSlide(View view, float offset) {
        // The layout moves the pane itself.
    }

    @Override
    public final void onPanelOpened(View view) {
        Collections.sort(new ArrayList(owner.magazine.visibleFilters));
        // Sorting a copy leaves the owner's own list order untouched. The sort needs mutually
        // comparable elements, or it throws ClassCastException.
        List filters = new ArrayList(owner.magazine.visibleFilters);
        Collections.sort(filters);
        if (!filters.isEmpty()) {
            owner.toggleFilterView(1, owner.getView());
        } else {
            this.panel.closePane();
            Toast.makeText(owner.getContext(), "No filters available.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onPanelClosed(View view) {
        this.owner.toggleFilterView(2, this.owner.getView());
    }
}

/*
 * Scroll listener that asks the FilterView to mark its displayed items each time the RecyclerView
 * comes to rest. Scroll movements themselves are only passed on to the base class.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView;

final class FilterScrollListener extends RecyclerView.OnScrollListener {

    private FilterView filterView;

    FilterScrollListener(FilterView filterView) {
        super();
        this.filterView = filterView;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView,int newState) {

        super.onScrollStateChanged(recyclerView, newState);
        // 0 is the idle scroll state
        if(newState == 0) filterView.markDisplayedItems();
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }
}

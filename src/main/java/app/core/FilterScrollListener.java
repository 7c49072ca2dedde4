package app.core;

/**
 * Resets the filter view when scrolling stops. onScrolled only forwards to the base class.
 */
final class FilterScrollListener extends ContactRecyclerView.ScrollListener {

    private FilterView filterView;

    FilterScrollListener(FilterView filterView) {
        super();
        this.filterView = filterView;
    }

    @Override
    public final void onScrollStateChanged(ContactRecyclerView recyclerView,int newState) {

        super.onScrollStateChanged(recyclerView, newState);
        // 0 is the idle scroll state
        if(newState == 0) filterView.reset();
    }

    @Override
    public final void onScrolled(ContactRecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }
}

package app.core;

/**
 * Runs after a scroll of the list: moves the fast scroll bar to the first visible listing.
 */
final class ScrollRunnable implements Runnable {
    private final ListFragment fragment;
    private final int totalItemCount;
    private final int firstVisibleItem;
    private final int visibleItemCount;

    ScrollRunnable(ListFragment fragment, int totalItemCount, int firstVisibleItem, int visibleItemCount) {
        this.fragment = fragment;
        this.totalItemCount = totalItemCount;
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
    }

    @Override
    public void run() {
        if (fragment.isAdded() && visibleItemCount > 0 && firstVisibleItem < totalItemCount) {
            fragment.scrollFastBarTo(firstVisibleItem, false);
        }
    }
}

package app.core;

/**
 * Adapts task.markDisplayedItems() to Runnable, calling it once per run.
 */
final class DelegatingRunnable implements Runnable {
    private FilterView task;

    DelegatingRunnable(FilterView filterView) {
        task = filterView;
    }

    @Override
    public final void run() {
        task.markDisplayedItems();
    }
}

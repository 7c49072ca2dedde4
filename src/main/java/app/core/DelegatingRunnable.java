package app.core;

/**
 * Adapts task.apply() to Runnable, calling it once per run.
 */
final class DelegatingRunnable implements Runnable {
    private FilterView task;

    DelegatingRunnable(FilterView filterView) {
        task = filterView;
    }

    @Override
    public final void run() {
        task.apply();
    }
}

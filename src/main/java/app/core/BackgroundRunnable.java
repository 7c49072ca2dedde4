package app.core;

/**
 * Start work of the application that can run beside onCreate: creates the shared analytics
 * tracker (getTracker is synchronized for this), so the first screen does not wait for it.
 */
public final class BackgroundRunnable implements Runnable {
    private final SmartListApp app;

    public BackgroundRunnable(SmartListApp app) {
        this.app = app;
    }

    @Override
    public void run() {
        app.getTracker();
    }
}

package app.core;

/**
 * Posted to the caller's handler by HeaderDownloader: runs the owner's callback on that thread.
 */
final class CacheRefreshTask implements Runnable {
    private final HeaderDownloader owner;

    CacheRefreshTask(HeaderDownloader owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.callback.update();
    }
}

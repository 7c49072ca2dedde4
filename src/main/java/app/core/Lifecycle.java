package app.core;

/**
 * Receives lifecycle callbacks.
 */
public interface Lifecycle {
    /**
     * Called on start.
     */
    void onStart();

    /**
     * Called on stop.
     */
    void onStop();

    /**
     * Called on destroy.
     */
    void onDestroy();
}

package app.core;

/**
 * Callbacks around an ActionModeCompat's lifetime: a request to start one, then notice that it
 * started and that it finished.
 */
public interface ActionModeListener {
    /**
     * Called when an action mode has been started.
     *
     * @param mode The action mode that was just started
     */
    void onSupportActionModeStarted(ActionModeCompat mode);

    /**
     * Called when an action mode has been finished.
     *
     * @param mode The action mode that was just finished
     */
    void onSupportActionModeFinished(ActionModeCompat mode);

    /**
     * Called when an action mode should be started.
     *
     * @param callback The callback to use for the action mode
     *
     * @return The new action mode
     */
    ActionModeCompat onWindowStartingSupportActionMode(ActionModeCompat.ActionModeCompatCallback callback);
}

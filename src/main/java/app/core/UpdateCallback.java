package app.core;

/**
 * Called once a download (header, section or pull-notification list) has finished, whatever its
 * outcome.
 */
public abstract class UpdateCallback {
    public abstract void update();
}

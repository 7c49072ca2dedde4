/*
 * Callback that receives an integer progress value as work advances.
 */
package app.core;

public interface ProgressListener {
    void onProgress(final int progress);
}

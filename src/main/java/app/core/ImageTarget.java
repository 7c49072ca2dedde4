package app.core;

import android.graphics.drawable.Drawable;

/**
 * An {@link Lifecycle} interface for consumers of resources that need to listen to lifecycle
 * events.
 *
 * @param <R> The type of the resource that will be loaded (ie {@link android.graphics.Bitmap},
 * {@link android.graphics.drawable.BitmapDrawable} or {@link java.io.File}).
 */
public interface ImageTarget<R> extends Lifecycle {
  /**
   * A callback to complete when a load starts.
   *
   * @param placeholder The placeholder that will be displayed until the resource is loaded.
   */
  public void onLoadStarted(Drawable placeholder);

  /**
   * A callback to complete if a load fails.
   *
   * @param errorDrawable The (possibly null) resource to display if the load fails.
   */
  public void onLoadFailed(Drawable errorDrawable);

  /**
   * A method that will complete when a resource is loaded.
   *
   * @param resource The loaded resource.
   */
  public void onResourceReady(R resource);

  /**
   * Returns the {@link Expandable} currently set on this target.
   */
  public Expandable getRequest();

  /**
   * Sets the {@link Expandable} being shown in this target.
   */
  public void setRequest(Expandable request);

  /**
   * Passes a callback that is to receive the size of this target.
   *
   * @param cb The callback to add.
   */
  public void getSize(SizeReadyCallback cb);

  /**
   * Removes a callback previously passed to {@link #getSize(SizeReadyCallback)}.
   *
   * @param cb The callback to remove.
   */
  public void removeSizeCallback(SizeReadyCallback cb);

  /**
   * A callback to complete when a load is cleared.
   *
   * @param placeholder The placeholder to display.
   */
  public void onLoadCleared(Drawable placeholder);
}

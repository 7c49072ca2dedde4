/*
 * Base image target that stores the request handed to it and ignores every lifecycle and load
 * callback. Subclasses may override the callbacks, except onDestroy, which is final and stays
 * empty.
 */
package app.core;

import android.graphics.drawable.Drawable;

@Deprecated
public abstract class ViewTarget<Z> implements ImageTarget<Z> {
    private Expandable request;

	@Override
    public final void onDestroy() {
    }

	@Override
    public void onLoadCleared(Drawable placeholder) {
    }

	@Override
    public void onLoadFailed(Drawable errorDrawable) {
    }

	@Override
    public void onLoadStarted(Drawable placeholder) {
    }

	@Override
    public void onStart() {
    }

	@Override
    public void onStop() {
    }

	@Override
	public void setRequest(Expandable request) {
		this.request = request;
	}

	@Override
	public Expandable getRequest() {
		return this.request;
	}
}

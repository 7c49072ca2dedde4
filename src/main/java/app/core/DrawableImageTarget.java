/*
 * Shows load results in an ImageView and keeps any Animatable resource running in step with the
 * lifecycle. The start, clear and failure callbacks put the given drawable in the view and hand
 * null to setResource, while onResourceReady hands over the new resource and starts it if it
 * animates. onStart and onStop then resume or pause that same animation.
 */
package app.core;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public abstract class DrawableImageTarget<Z> extends TargetBase<ImageView, Z> implements LifecycleListener {
    /**
     * Set only while the current resource is Animatable, and null otherwise, which makes onStart
     * and onStop do nothing.
     */
    private Animatable animatable;

    public DrawableImageTarget(ImageView view) {
        super(view);
    }

    @Override
    public final void onStart() {
        if (this.animatable != null) {
            this.animatable.start();
        }
    }

    @Override
    public final void onStop() {
        if (this.animatable != null) {
            this.animatable.stop();
        }
    }

    /**
     * Subclasses put the resource into the view, and null arrives whenever a load starts, fails or
     * is cleared.
     */
    protected abstract void setResource(Z z);

    @Override
    public final void onLoadFailed(Drawable drawable) {
        super.onLoadFailed(drawable);
        this.setResource(null);
        this.animatable = null;
        ((ImageView)this.view).setImageDrawable(drawable);
    }

    @Override
    public final void onLoadCleared(Drawable drawable) {
        super.onLoadCleared(drawable);
        if(this.animatable != null) {
           this.animatable.stop();
        }
        this.setResource(null);
        this.animatable = null;
        ((ImageView)this.view).setImageDrawable(drawable);
    }

    @Override
    public final void onLoadStarted(Drawable drawable) {
        super.onLoadStarted(drawable);
        if(this.animatable != null) {
           this.animatable.stop();
        }
        this.setResource(null);
        this.animatable = null;
        ((ImageView)this.view).setImageDrawable(drawable);
    }

    @Override
    public final void onResourceReady(Z resource) {
        this.setResource(resource);
        if(resource instanceof Animatable) {
            this.animatable = ((Animatable)resource);
            this.animatable.start();
        } else {
            this.animatable = null;
        }
    }
}

/*
 * Wraps a Drawable as a resource. Its size is estimated from the intrinsic dimensions.
 */
package app.core;

import android.graphics.drawable.Drawable;

final class DrawableResource extends AbstractResource<Drawable> {
    DrawableResource(Drawable object) {
        super(object);
    }

    @Override
    public final void recycle() {
        // no-op
    }

    @Override
    public final Class<Drawable> getResourceClass() {
        Drawable drawable = (Drawable) value;
        return (Class<Drawable>) drawable.getClass();
    }

    @Override
    public final int getSize() {
        int area = value.getIntrinsicWidth() * value.getIntrinsicHeight();
        // Allows 4 bytes per pixel; a 10x20 drawable gives 800. A zero or negative area gives 1.
        return Math.max(1, area << 2); // Multiply by 4
    }
}

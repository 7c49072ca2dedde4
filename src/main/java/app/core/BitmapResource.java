/*
 * Holds a non-null bitmap together with the pool it came from. getSize reports the bitmap's byte
 * size, recycle hands the bitmap back to that pool, and execute asks it to prepare for drawing.
 */
package app.core;

import android.graphics.Bitmap;

public final class BitmapResource implements Resource, ActionCallback {

    private final Bitmap        bitmap;
    private final BitmapPool    pool;

    public BitmapResource(Bitmap bitmap, BitmapPool pool) {
        if (bitmap == null)
            throw new NullPointerException("Bitmap must not be null");

        this.bitmap = bitmap;

        if (pool == null)
            throw new NullPointerException("BitmapPool must not be null");

        this.pool = pool;
    }

    @Override
    public final Bitmap get() {
        return this.bitmap;
    }

    @Override
    public final Class<Bitmap> getResourceClass() {
        return Bitmap.class;
    }

    @Override
    public final int getSize() {
        return BitmapUtils.getByteSize(bitmap);
    }

    @Override
    public final void recycle() {
        // The same bitmap object goes to the pool, so get() still returns that reference
        // afterwards.
        pool.put(bitmap);
    }

    @Override
    public final void execute() {
        bitmap.prepareToDraw();
    }
}

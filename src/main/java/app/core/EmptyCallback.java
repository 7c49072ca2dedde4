/*
 * Downsampler callback whose cleanup and resource-ready hooks both do nothing.
 */
package app.core;

import android.graphics.Bitmap;

final class EmptyCallback implements Downsampler.Callback {
    @Override
    public final void onCleanup() {
    }

    @Override
    public final void onResourceReady(BitmapPool bitmapPool, Bitmap bitmap) {
    }
}

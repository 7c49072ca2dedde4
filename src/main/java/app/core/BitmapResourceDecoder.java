/*
 * Image decoder that accepts every source and wraps it as a Bitmap. The resource it returns
 * reports the bitmap's byte count as its size, and its recycle does nothing. The width, height and
 * options given to decode are ignored, so no scaling happens.
 */
package app.core;

import android.graphics.Bitmap;

public final class BitmapResourceDecoder implements ImageDecoder {
    @Override
    public final Resource decode(Object source, int width, int height, DecodeOptions options) {
        // A source that is not a Bitmap throws a ClassCastException here, because handles never
        // rejects one.
        return new BitmapResource((Bitmap) source);
    }

    @Override
    public final boolean handles(Object source, DecodeOptions options) {
        return true;
    }

    static final class BitmapResource implements Resource {
        private final Bitmap bitmap;

        @Override
        public final Bitmap get() {
            return bitmap;
        }

        @Override
        public final Class<Bitmap> getResourceClass() {
            return Bitmap.class;
        }

        @Override
        public final int getSize() {
            return BitmapUtils.getByteCount(bitmap);
        }

        BitmapResource(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /**
         * Does nothing, so the wrapped bitmap is not recycled through this resource.
         */
        @Override
        public final void recycle() {
        }
    }
}

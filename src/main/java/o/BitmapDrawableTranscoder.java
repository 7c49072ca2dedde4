/*
 * Turns a Bitmap resource into a BitmapDrawable resource. It wraps the input, together with the
 * held Resources, in a LazyBringIntoForegroundLauncher. A null input returns null, and the options
 * are not read.
 */
package o;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public final class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
    private final Resources resources;

    public BitmapDrawableTranscoder(Resources resources) {
        super();
        // Resources is checked here, so a missing value fails when the object is built, not when
        // transcode is called.
        if (resources == null) {
            throw new NullPointerException("Argument must not be null");
        }

        this.resources = resources;
    }

    @Override
    public Resource<BitmapDrawable> transcode(Resource<Bitmap> toTranscode, DecodeOptions options) {
        if (toTranscode == null) {
            return null;
        }
        return new LazyBringIntoForegroundLauncher(this.resources, toTranscode);
    }
}

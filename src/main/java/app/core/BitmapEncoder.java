/*
 * Encodes a drawable resource to a file by turning it into a bitmap resource. encode takes the
 * Bitmap out of the source's BitmapDrawable, wraps it with the shared pool and hands it to the
 * bitmap encoder. The encode strategy is also left to that same bitmap encoder.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;

public final class BitmapEncoder implements ResourceEncoder
{
    private final BitmapPool bitmapPool;
    private final BitmapResourceEncoder encoder;
    
    @Override
    public final boolean encode(Object source, File file, LoadOptions options)
    {
        Resource collectionResource = (Resource)source;

        BitmapResource collectionDrawableResource;

        // The source must be a Resource whose get() returns a BitmapDrawable; anything else fails
        // here with ClassCastException.
        Bitmap b = ((BitmapDrawable)collectionResource.get()).getBitmap();
        collectionDrawableResource = new BitmapResource(b, bitmapPool);
        
        return encoder.encode(collectionDrawableResource, file, options);
    }

    public BitmapEncoder(BitmapPool pool, BitmapResourceEncoder encoder)
    {
        this.bitmapPool = pool;
        this.encoder = encoder;
    }

	@Override
	public final EncodeStrategy getEncodeStrategy(LoadOptions options) {
		return encoder.getEncodeStrategy(options);
	}
}

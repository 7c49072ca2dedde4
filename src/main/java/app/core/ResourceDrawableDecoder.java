/*
 * Turns a bitmap decoder into a BitmapDrawable decoder. Support checks go straight to the wrapped
 * decoder. Decoding runs it first, then wraps the resulting bitmap resource together with the
 * Resources. Beyond the non-null checks in the constructor, the wrapper adds no checks of its own.
 */
package app.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public final class ResourceDrawableDecoder<DataType> implements ImageDecoder<DataType, BitmapDrawable> {
   private final Resources resources;
   private final ImageDecoder<DataType, Bitmap> bitmapDecoder;

   public ResourceDrawableDecoder(Resources resources, ImageDecoder<DataType, Bitmap> bitmapDecoder) {
      // Both arguments are required; either one being null throws NullPointerException at
      // construction rather than later, at decode time.
      if (resources == null) {
         throw new NullPointerException("Argument must not be null");
      } else {
         this.resources = resources;
         if (bitmapDecoder == null) {
            throw new NullPointerException("Argument must not be null");
         } else {
            this.bitmapDecoder = bitmapDecoder;
         }
      }
   }

   @Override
   public final boolean handles(DataType source, DecodeOptions options) throws IOException {
      return this.bitmapDecoder.handles(source, options);
   }

   @Override
   public final Resource<BitmapDrawable> decode(DataType source, int width, int height, DecodeOptions options) throws IOException {
      Resource<Bitmap> bitmapResource = this.bitmapDecoder.decode(source, width, height, options);
      // A null result from the wrapped decoder is passed on as null instead of producing an empty
      // drawable.
      return bitmapResource == null ? null : new BitmapDrawableResource(this.resources, bitmapResource);
   }
}

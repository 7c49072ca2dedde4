/*
 * Wraps a bitmap already held by the source into a pool-backed resource, without reading or
 * scaling data; the width, height and options are not used.
 */
package app.core;

import android.graphics.Bitmap;

public final class BitmapDecoder implements ImageDecoder {
   private final BitmapPool bitmapPool;

   @Override
   public final Resource decode(Object source, int width, int height, DecodeOptions options) {
      // A non-BitmapHolder source throws ClassCastException; a null bitmap gives a null resource.
      Bitmap bitmap = ((BitmapHolder)source).getBitmap();
      BitmapPool pool = this.bitmapPool;
      return bitmap == null ? null : new BitmapResource(bitmap, pool);
   }

   @Override
   public final boolean handles(Object source, DecodeOptions options) {
      return true;
   }

   public BitmapDecoder(BitmapPool bitmapPool) {
      this.bitmapPool = bitmapPool;
   }
}

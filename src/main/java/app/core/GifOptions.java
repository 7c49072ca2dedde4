/*
 * Holds two decoding option keys: the decode format, defaulting to
 * ImageDecodeFormat.defaultFormat, and a flag to disable animation, defaulting to false.
 */
package app.core;

public final class GifOptions {
   public static final Key<ImageDecodeFormat> decodeFormat;
   public static final Key<Boolean> disableAnimation = Key.of("com.bumptech.glide.load.resource.gif.GifOptions.DisableAnimation", Boolean.valueOf(false));

   static {
      decodeFormat = Key.of("com.bumptech.glide.load.resource.gif.GifOptions.DecodeFormat", ImageDecodeFormat.defaultFormat);
   }
}

package app.core;

import android.graphics.Bitmap;

import java.security.MessageDigest;

/**
 * A {@link BitmapTransform} that scales the image to fit inside the target
 * while keeping its aspect ratio.
 */
public final class FitCenterTransformation extends BitmapTransform
{

	private static final byte[] idBytes = "com.bumptech.glide.load.resource.bitmap.FitCenter".getBytes(CHARSET);

	/**
	 * Scale to bitmap's aspect ratio.
	 */
	@Override
	protected final Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight)
	{
		return BitmapScaling.fitCenter(pool, toTransform, outWidth, outHeight);
	}

	@Override
	public final boolean equals(Object o)
	{
		return o instanceof FitCenterTransformation;
	}

	@Override
	public final int hashCode()
	{
		return "com.bumptech.glide.load.resource.bitmap.FitCenter".hashCode();
	}

	@Override
	public final void updateDigest(MessageDigest messageDigest)
	{
		messageDigest.update(idBytes);
	}
}

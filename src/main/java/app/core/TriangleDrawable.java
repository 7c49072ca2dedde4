/*
 * Draws a solid triangle that fills its bounds and points left, up, right or down according to
 * direction 0 to 3. The path is rebuilt whenever the bounds change, or on first draw if no bounds
 * change came first. The paint holds the color, alpha and filter, and getOpacity() is derived from
 * them.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;

/**
 * A triangular shape which can be filled with a solid color.
 */
public final class TriangleDrawable extends ColorDrawable
{

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Holds 0 for left, 1 for up, 2 for right or 3 for down. Any other value leaves the path
	 * empty, so nothing is drawn.
	 */
	private final int direction;
	private final int inset;
	private Path path;

	/* package */TriangleDrawable(int color, int direction)
	{
		this.inset = 0;
		paint.setColor(color);
		this.direction = direction;
	}

	@Override
	protected final void onBoundsChange(Rect bounds)
	{
		super.onBoundsChange(bounds);
		buildPath(bounds);
	}

	/**
	 * Coordinates start at 0,0. For bounds of 20x10 pointing up, the points are (0,10), (10,0) and
	 * (20,10).
	 */
	private synchronized void buildPath(Rect bounds)
	{

		path = new Path();
		switch (direction)
		{
		case 0: // pointing left
			path.moveTo(bounds.width(), bounds.height());
			path.lineTo(0, bounds.height() / 2);
			path.lineTo(bounds.width(), 0);
			path.lineTo(bounds.width(), bounds.height());
			break;
		case 1: // pointing up
			path.moveTo(0, bounds.height());
			path.lineTo(bounds.width() / 2, 0);
			path.lineTo(bounds.width(), bounds.height());
			path.lineTo(0, bounds.height());
			break;
		case 2: // pointing right
			path.moveTo(0, 0);
			path.lineTo(bounds.width(), bounds.height() / 2);
			path.lineTo(0, bounds.height());
			path.lineTo(0, 0);
			break;
		case 3: // pointing down
			path.moveTo(0, 0);
			path.lineTo(bounds.width() / 2, bounds.height());
			path.lineTo(bounds.width(), 0);
			path.lineTo(0, 0);
			break;

		}
		path.close();
	}

	@Override
	public final void draw(Canvas canvas)
	{
		canvas.drawColor(Color.TRANSPARENT);
		// Covers a draw that happens before any bounds change has built the path.
		if (path == null)
		{
			buildPath(getBounds());
		}
		canvas.drawPath(path, paint);
	}

	@Override
	public final void setAlpha(int alpha)
	{
		paint.setAlpha(alpha);
	}

	@Override
	public final void setColor(int color)
	{
		paint.setColor(color);
	}

	@Override
	public final void setColorFilter(ColorFilter cf)
	{
		paint.setColorFilter(cf);
	}

	@Override
	public final int getOpacity()
	{
		if (paint.getColorFilter() != null)
		{
			return PixelFormat.TRANSLUCENT;
		}
		// The top byte is the alpha. For 0x80FF0000 it is 128, which gives TRANSLUCENT; only 255
		// gives opaque and only 0 gives transparent.
		switch (paint.getColor() >>> 24)
		{
		case 255:
			return PixelFormat.OPAQUE;
		case 0:
			return PixelFormat.TRANSPARENT;
		default:
			return PixelFormat.TRANSLUCENT;
		}
	}
}

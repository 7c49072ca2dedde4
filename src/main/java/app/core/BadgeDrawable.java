/*
 * Draws a count badge over a base bitmap and installs itself in a layer list. setCount is the
 * entry point: it reuses the drawable already in the R.id.ic_badge layer or builds a new one,
 * stores the count text and whether it is positive, and puts it back into that layer. draw always
 * paints the countResId bitmap at the origin, and only when the count is positive adds the badge
 * bitmap and the centred white text, placed from the layer list's intrinsic size.
 */
package app.core;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public final class BadgeDrawable extends Drawable {
    private Context context;
    private int countResId;
    private float textSize;
    private Paint backgroundPaint;
    private Paint textPaint;
    private int badgeResId;
    /**
     * Reused as the output of getTextBounds on every draw; the starting values are overwritten
     * before they are read.
     */
    private Rect textBounds = new Rect(5, 5, 5, 5);
    private String text = "";
    private boolean hasCount = false;
    private LayerDrawable layerDrawable;

    private BadgeDrawable(Context context, LayerDrawable layerDrawable, int countResId) {
        // 11 scaled by the screen density plus 0.5, kept as a float; at density 2 this gives 22.5
        // pixels.
        textSize = 11.0f * context.getResources().getDisplayMetrics().density + 0.5f;
        backgroundPaint = new Paint();
        backgroundPaint.setColor(context.getResources().getColor(R.color.status_bar_color));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        backgroundPaint.setStrokeWidth(3.0f);
        textPaint = new Paint();
        textPaint.setColor(-1);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        this.countResId = countResId;
        badgeResId = R.drawable.icon_badge;
        this.layerDrawable = layerDrawable;
        this.context = context;
    }

    @Override
    public final void draw(Canvas canvas) {
        // Both bitmaps are decoded from resources on each draw call.
        canvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(), countResId), 0.0f, 0.0f, null);

        // A count of zero or less keeps hasCount false, so only the base bitmap is drawn.
        if (!hasCount) {
            return;
        }

        float originalW = layerDrawable.getIntrinsicWidth();
        float originalH = layerDrawable.getIntrinsicHeight();
        float smallestDim = Math.min(originalW, originalH);

        // Worked example for a 48x48 layer list: smallestDim 48, radius (24 - 1) / 2 = 11.5, and x
        // and y both 25.
        float radius = (smallestDim / 2.0f - 1.0f) / 2.0f;
        float x = originalH / 2.0f + 1.0f;
        float y = originalW / 2.0f + 1.0f;

        canvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(), badgeResId), x, y, null);

        Paint paint = textPaint;
        String str = text;
        paint.getTextBounds(str, 0, str.length(), textBounds);

        // Despite the name, this is the x coordinate of the text centre, 36.5 in the 48x48
        // example; the text is centre aligned.
        float textWidth = originalW - radius;

        // Adds half the measured text height to the baseline so the glyphs sit roughly centred on
        // the y position.
        float textHeight = (originalH - radius) + (textBounds.bottom - textBounds.top) / 2.0f;
        canvas.drawText(text, textWidth, textHeight, textPaint);
    }

    @Override
    public final void setAlpha(int alpha) {
        // not implemented
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        // not implemented
    }

    @Override
    public final int getOpacity() {
        return android.graphics.PixelFormat.UNKNOWN;
    }

    public static void setCount(Context context, LayerDrawable layerDrawable, int countResId, int count) {
        BadgeDrawable badgeDrawable;
        // The badge lives in the layer with id R.id.ic_badge; any other drawable found there is
        // replaced by a new BadgeDrawable.
        Drawable existingDrawable = layerDrawable.findDrawableByLayerId(R.id.ic_badge);

        if (existingDrawable != null && existingDrawable instanceof BadgeDrawable) {
            badgeDrawable = (BadgeDrawable) existingDrawable;
        } else {
            badgeDrawable = new BadgeDrawable(context, layerDrawable, countResId);
        }

        badgeDrawable.text = Integer.toString(count);
        badgeDrawable.hasCount = (count > 0);
        badgeDrawable.invalidateSelf();
        // mutate is called before the layer is replaced, so the change does not spread to other
        // drawables sharing this layer list's constant state.
        layerDrawable.mutate();
        layerDrawable.setDrawableByLayerId(R.id.ic_badge, badgeDrawable);
        layerDrawable.invalidateDrawable(layerDrawable);
    }
}

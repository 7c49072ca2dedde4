package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

/**
 * The tooltip's non-transparent overlay: the overlay color over the whole view, with a clear oval
 * around the anchor, widened on each side by the overlay radius.
 */
final class OverlayView extends View {
    private final View anchorView;
    private final float radius;
    private final int color;
    private Bitmap bitmap;

    OverlayView(Context context, View anchorView, float radius, int color) {
        super(context);
        this.anchorView = anchorView;
        this.radius = radius;
        this.color = color;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The frame is redrawn for the new size.
        this.bitmap = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (this.bitmap == null && getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            this.bitmap = createFrame();
        }
        if (this.bitmap != null) {
            canvas.drawBitmap(this.bitmap, 0, 0, null);
        }
    }

    private Bitmap createFrame() {
        Bitmap frame = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas frameCanvas = new Canvas(frame);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(this.color);
        frameCanvas.drawRect(0, 0, frame.getWidth(), frame.getHeight(), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        RectF anchor = TooltipUtils.getBounds(this.anchorView);
        RectF self = TooltipUtils.getBounds(this);
        float left = anchor.left - self.left;
        float top = anchor.top - self.top;
        frameCanvas.drawOval(new RectF(left - this.radius, top - this.radius,
                left + anchor.width() + this.radius, top + anchor.height() + this.radius), paint);
        return frame;
    }
}

/*
 * Two-thumb horizontal range slider drawn on an ImageView. The selection is kept as the fractions
 * normalizedMin and normalizedMax of the track, always clamped so 0 <= min <= max <= 1. These map
 * to BigDecimal values between absoluteMin and absoluteMax at the set precision. Touches pick the
 * thumb under the finger and move it through trackTouchEvent and screenToNormalized, and onDraw
 * paints the track, the highlighted span and both thumbs. On release the listener gets the mapped
 * values and snaps them to step. It also gets them on each move when notifyWhileDragging is set.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class RangeSeekBar extends ImageView {
    /**
     * Static, so shared by every instance; fills the track span between the two thumbs.
     */
    private static int highlightColor = Color.argb(255, 255, 193, 7);
    public BigDecimal absoluteMax;
    public BigDecimal selectedMax;
    public BigDecimal absoluteMin;
    public BigDecimal step;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Both images load during construction, but every size below is taken from the unpressed image
     * only.
     */
    private final Bitmap thumbImage = toBitmap(getResources().getDrawable(R.drawable.seek_thumb_normal));
    private final Bitmap thumbPressedImage = toBitmap(getResources().getDrawable(R.drawable.seek_thumb_pressed));
    private final float thumbWidth = thumbImage.getWidth();
    private final float thumbHalfWidth = 0.5f * thumbWidth;
    private final float thumbHalfHeight = 0.5f * thumbImage.getHeight();
    /**
     * With a 40 px thumb, thumbHalfHeight is 20 and this is 6.
     */
    private final float trackHalfHeight = thumbHalfHeight * 0.3f;
    /**
     * Equal to half a thumb width, so a thumb at 0 or 1 is still drawn fully inside the view.
     */
    private final float padding = thumbHalfWidth;
    public double normalizedMin = 0;
    public double normalizedMax = 1;
    public int precision = 0;
    /**
     * Snapped value written by setSelectedMinValue1, kept apart from the normalized position.
     */
    public BigDecimal selectedMin;
    private Thumb pressedThumb = null;
    private boolean notifyWhileDragging = false;
    private OnRangeSeekBarChangeListener listener;
    private float downX;
    public int touchSlop;
    /**
     * Id of the pointer whose x drives the drag; replaced on down, pointer-down and when that
     * pointer lifts.
     */
    private int activePointerId = 255;
    private boolean isDragging;


    /**
     * Stores only the normalized positions, precision and step; step must be set, or doubleValue
     * throws on null.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", normalizedMin);
        bundle.putDouble("MAX", normalizedMax);
        bundle.putInt("PRECISION", precision);
        bundle.putDouble("STEP", step.doubleValue());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        // The cast relies on the state being the Bundle built in onSaveInstanceState.
        final Bundle bundle = (Bundle) parcelable;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        normalizedMin = bundle.getDouble("MIN");
        normalizedMax = bundle.getDouble("MAX");
        precision = bundle.getInt("PRECISION");
        // new BigDecimal(double) keeps the full binary expansion, so rounding to precision brings
        // it back: a saved 0.1 becomes 0.1000000000000000055… and then 0.1 at precision 1.
        step = new BigDecimal(bundle.getDouble("STEP")).setScale(precision, RoundingMode.HALF_UP);
    }

    public RangeSeekBar(final Context context) {
        super(context);
    }

    public RangeSeekBar(final Context context,
                        final AttributeSet attrs) {
        super(context, attrs);
    }

    public RangeSeekBar(final Context context,
                        final AttributeSet attrs,
                        final int defStyle) {
        super(context, attrs, defStyle);
    }


    private void drawThumb(final float screenCoord,
                           final boolean pressed,
                           final Canvas canvas) {
        canvas.drawBitmap(pressed ?
                        thumbPressedImage : thumbImage,
                screenCoord - thumbHalfWidth,
                0.5f * getHeight() - thumbHalfHeight,
                paint);
    }

    public void setNormalizedMinValue(final double value) {
        // The value is first capped at normalizedMax, then forced into [0, 1]: with max 0.6, 0.8
        // gives 0.6 and -0.2 gives 0.
        normalizedMin = Math.max(0, Math.min(1, Math.min(value, normalizedMax)));
        invalidate();
    }

    public void setNormalizedMaxValue(final double value) {
        // Floored at normalizedMin, then forced into [0, 1], so max never drops below min.
        normalizedMax = Math.max(0, Math.min(1, Math.max(value, normalizedMin)));
        invalidate();
    }


    public void setSelectedMinValue(final BigDecimal value) {

        // A zero-width range puts the min thumb at the left end; compareTo ignores scale, so 0 and
        // 0.00 both match.
        if ((absoluteMax.subtract(absoluteMin)).compareTo(new BigDecimal(0).setScale(0, RoundingMode.UNNECESSARY)) == 0) {
            setNormalizedMinValue(0d);
        } else {
            setNormalizedMinValue(valueToNormalized(value));
        }
    }

    private BigDecimal normalizedToValue(final double normalized) {
        // Computed as min + n * (max - min), rounded half-up: with bounds 10 and 20, n 0.25 and
        // precision 1 this gives 12.5.
        return absoluteMin.add(new BigDecimal(normalized).multiply(absoluteMax.subtract(absoluteMin))).setScale(precision, RoundingMode.HALF_UP);
    }

    private double valueToNormalized(final BigDecimal value) {
        if ((absoluteMax.subtract(absoluteMin)).compareTo(new BigDecimal(0)) == 0) {
            return 0d;
        }
        // The result is not clamped; 15 in [10, 20] gives 0.5 and 25 gives 1.5, which the
        // normalized setters then cut to 1.
        return value.subtract(absoluteMin).divide(absoluteMax.subtract(absoluteMin), MathContext.DECIMAL64).doubleValue();
    }

    public void setSelectedMaxValue(final BigDecimal value) {

        // A zero-width range puts the max thumb at the right end.
        if ((absoluteMax.subtract(absoluteMin)).compareTo(new BigDecimal(0)) == 0) {
            setNormalizedMaxValue(1d);
        } else {
            setNormalizedMaxValue(valueToNormalized(value));
        }
    }

    public void setOnRangeSeekBarChangeListener(
            final OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }



    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // A disabled bar consumes nothing, so parents get the touches; every other path returns
        // true unless the down misses both thumbs.
        if (!isEnabled()) return false;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN: {
                // The newest pointer in the event becomes the active one.
                activePointerId = event.getPointerId(event.getPointerCount() - 1);
                downX = event.getX(event.findPointerIndex(activePointerId));

                final float x = downX;
                Thumb pressedThumb = null;
                final boolean minThumbPressed =
                        evalPressedThumb(x, normalizedMin);
                final boolean maxThumbPressed =
                        evalPressedThumb(x, normalizedMax);
                if (minThumbPressed && maxThumbPressed) {
                    // When the thumbs overlap, a touch on the right half takes MIN and one on the
                    // left half takes MAX. Each is the thumb free to move that way, since MIN
                    // cannot pass MAX. With width 400, x 300 gives 0.75 and picks MIN.
                    pressedThumb = (x / getWidth() > 0.5f) ?
                            Thumb.MIN :
                            Thumb.MAX;
                } else if (minThumbPressed) {
                    pressedThumb = Thumb.MIN;
                } else if (maxThumbPressed) {
                    pressedThumb = Thumb.MAX;
                }
                this.pressedThumb = pressedThumb;
                if (this.pressedThumb == null) {
                    // A touch off both thumbs goes to ImageView's own handling.
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                invalidate();

                // A press on a thumb starts the drag at once, without waiting for touch slop.
                isDragging = true;
                trackTouchEvent(event);

                if (getParent() != null) {
                    // Keeps scrolling parents from taking over the gesture mid-drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = event.getPointerCount() - 1;
                // A second finger becomes the active pointer, and the slop origin moves to where
                // it landed.
                downX = event.getX(index);
                activePointerId = event.getPointerId(index);
                invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    if (isDragging) {
                        trackTouchEvent(event);
                    } else {
                        final int pointerIndex =
                                event.findPointerIndex(activePointerId);
                        final float x = event.getX(pointerIndex);
                        if (Math.abs(x - downX) > touchSlop) {
                            setPressed(true);
                            invalidate();

                            isDragging = true;
                            trackTouchEvent(event);

                            if (getParent() != null) {
                                getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        }
                    }
                    
                    // Fires on every move while a thumb is held, even before slop is passed.
                    if (notifyWhileDragging && listener != null) {
                        listener.onRangeSeekBarValuesChanged(this,
                                normalizedToValue(normalizedMin),
                                normalizedToValue(normalizedMax));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    // Either branch moves the held thumb to the release x before the thumb is let
                    // go.
                    trackTouchEvent(event);

                    isDragging = false;
                    setPressed(false);
                } else {

                    isDragging = true;
                    trackTouchEvent(event);

                    isDragging = false;
                }
                pressedThumb = null;
                invalidate();
                // The listener is called on every release, whether or not notifyWhileDragging is
                // set.
                if (listener != null) {
                    listener.onRangeSeekBarValuesChanged(this,
                            normalizedToValue(normalizedMin),
                            normalizedToValue(normalizedMax));
                }
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // The lifted pointer's index is packed into the action bits.
                final int pointerIndex = (event.getAction() &
                        MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                        MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // When the active pointer lifts, the other of the first two pointers takes
                    // over: lifting index 0 hands control to index 1.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    downX = event.getX(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }
                invalidate();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the drag without moving a thumb or calling the listener.
                if (isDragging) {
                    isDragging = false;
                    setPressed(false);
                }
                invalidate();
                break;
        }
        return true;
    }

    private final void trackTouchEvent(final MotionEvent event) {
        final int pointerIndex = event.findPointerIndex(activePointerId);
        final float x = event.getX(pointerIndex);

        // With no thumb held, the event changes nothing.
        if (Thumb.MIN.equals(pressedThumb)) {
            setNormalizedMinValue(screenToNormalized(x));
        } else if (Thumb.MAX.equals(pressedThumb)) {
            setNormalizedMaxValue(screenToNormalized(x));
        }
    }

    private double screenToNormalized(final float screenCoord) {
        final int width = getWidth();
        // A view no wider than two paddings has no usable track, so every touch maps to 0.
        if (width <= 2f * padding) {
            return 0;
        } else {
            // With width 440, padding 20 and x 220, this is (220 - 20) / 400 = 0.5.
            final double result = (screenCoord - padding) / (width - 2f * padding);
            return Math.min(1, Math.max(0, result));
        }
    }

    
    private boolean evalPressedThumb(final float touchX, final double normalizedThumbValue) {
        final boolean result;
        // The thumb centre uses the same mapping onDraw uses. With padding 20, width 440 and a
        // value of 0.25, the centre is at 120, so touches from 100 to 140 hit.
        final float thumbPos = (float) (padding + normalizedThumbValue * (getWidth() - 2f * padding));
        result = Math.abs(touchX - thumbPos) <= thumbHalfWidth;
        return result;
    }

    @Override
    protected synchronized void onMeasure(
            final int widthMeasureSpec,
            final int heightMeasureSpec) {
        final int width;
        final int mode = MeasureSpec.getMode(widthMeasureSpec);
        // Mode 0 is MeasureSpec.UNSPECIFIED, where the bar falls back to 200 px wide.
        if (0 != mode) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            width = 200;
        }
        int height = thumbImage.getHeight();
        final int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        if (0 != modeHeight) {
            // Height is the thumb height, shrunk to fit when the parent gives a size.
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected synchronized void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // The top and bottom each sit half of trackHalfHeight from the centre, so the drawn track
        // is trackHalfHeight thick.
        final RectF rect = new RectF(padding,
                0.5f * (getHeight() - trackHalfHeight),
                getWidth() - padding,
                0.5f * (getHeight() + trackHalfHeight));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        paint.setAntiAlias(true);
        canvas.drawRect(rect, paint);

        // The same rect is reused with its ends moved to the two thumb centres for the highlight.
        rect.left = (float) (padding + normalizedMin * (getWidth() - 2f * padding));
        rect.right = (float) (padding + normalizedMax * (getWidth() - 2f * padding));
        paint.setColor(highlightColor);
        canvas.drawRect(rect, paint);

        // The thumbs are drawn last so they sit over the track, and the held one uses the pressed
        // image.
        drawThumb((float)(padding + normalizedMin * (getWidth() - 2f * padding)), Thumb.MIN.equals(pressedThumb), canvas);
        drawThumb((float)(padding + normalizedMax * (getWidth() - 2f * padding)), Thumb.MAX.equals(pressedThumb), canvas);
    }

    
    private static Bitmap toBitmap(final Drawable drawable) {
        // A BitmapDrawable hands back its own bitmap; any other drawable is rasterised at its
        // intrinsic size.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        final Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    enum Thumb {
        MIN, MAX
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    // Rounds the value to the nearest multiple of step.
    public void setSelectedMinValue1(BigDecimal selectedMin) {
        // Snaps by remainder: with step 0.5, 1.3 leaves 0.3 over, drops to 1.0, and since 0.3 >=
        // 0.2 it rises to 1.5. Ties round up, so 1.25 becomes 1.5. A zero step makes remainder
        // throw ArithmeticException.
        BigDecimal reminder = selectedMin.remainder(step);
        this.selectedMin = selectedMin.subtract(reminder);
        if (reminder.compareTo(step.subtract(reminder)) >= 0) {
            this.selectedMin = this.selectedMin.add(step);
        }
    }

    public void setSelectedMaxValue1(BigDecimal selectedMax) {
        // Uses the same remainder snapping as the min setter, applied to the max.
        BigDecimal reminder = selectedMax.remainder(step);
        this.selectedMax = selectedMax.subtract(reminder);
        if (reminder.compareTo(step.subtract(reminder)) >= 0) {
            this.selectedMax = this.selectedMax.add(step);
        }
    }

    /**
     * Bridges the bar to a filter row, keeping the row's view holder to sync after each change.
     */
    public final static class OnRangeSeekBarChangeListener {
        private FilterAdapter.FilterValueViewHolder thumb;
        private FilterAdapter target;

        public OnRangeSeekBarChangeListener(FilterAdapter.FilterValueViewHolder holder, FilterAdapter target) {
            super();
            this.thumb = holder;
            this.target = target;
        }

        
        public void onRangeSeekBarValuesChanged(RangeSeekBar bar, BigDecimal minValue, BigDecimal maxValue) {
            // Rounding mode 4 is BigDecimal's half-up; each value is rounded to the bar's
            // precision and then snapped to step.
            bar.setSelectedMinValue1(minValue.setScale(bar.precision, 4));
            bar.setSelectedMaxValue1(maxValue.setScale(bar.precision, 4));
            // Runs only after both snapped values are stored on the bar.
            FilterAdapter.syncRangeFromSlider(thumb);
        }
    }
}

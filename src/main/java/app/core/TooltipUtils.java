package app.core;

import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Geometry helpers of the tooltip.
 */
final class TooltipUtils {
    private TooltipUtils() {
    }

    /**
     * The view's measured bounds at its place on the screen.
     */
    static RectF getRectOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1], location[0] + view.getMeasuredWidth(),
                location[1] + view.getMeasuredHeight());
    }

    /**
     * The view's measured bounds at its place in its window.
     */
    static RectF getBounds(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new RectF(location[0], location[1], location[0] + view.getMeasuredWidth(),
                location[1] + view.getMeasuredHeight());
    }

    /**
     * The view's margin layout params, replacing plain params (or none) with margin ones.
     */
    static ViewGroup.MarginLayoutParams getMarginParams(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            return new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            return (ViewGroup.MarginLayoutParams) lp;
        }
        return new ViewGroup.MarginLayoutParams(lp);
    }

    /**
     * The arrow points back at the anchor: a tooltip above it (TOP) gets a downward arrow (3),
     * below it (BOTTOM, also CENTER) an upward one (1), at its START a right one (2), at its END a
     * left one (0). These are TriangleDrawable's directions.
     */
    static int arrowPositionForGravity(int gravity) {
        switch (gravity) {
            case Gravity.START:
                return 2;
            case Gravity.END:
                return 0;
            case Gravity.TOP:
                return 3;
            case Gravity.BOTTOM:
            case Gravity.CENTER:
                return 1;
            default:
                throw new IllegalArgumentException("Gravity must have be CENTER, START, END, TOP or BOTTOM.");
        }
    }
}

/*
 * Gesture listener that turns a confirmed single tap, one that is not part of a double tap, into
 * performClick on its ImageTarget2 and consumes the event.
 */
package app.core;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class TapListener extends GestureDetector.SimpleOnGestureListener {
    private ImageTarget2 targetView;

    TapListener(ImageTarget2 targetView) {
        this.targetView = targetView;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent event) {
        this.targetView.performClick();
        return true;
    }
}

/*
 * While the feedback activity's message field has focus, this listener asks the touched view's
 * parent not to intercept touches, so the view keeps the gesture.
 */
package app.core;

import android.view.MotionEvent;
import android.view.View;

final class FocusTouchListener implements View.OnTouchListener {
    private FeedbackActivity owner;

    FocusTouchListener(FeedbackActivity feedbackActivity) {
        this.owner = feedbackActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (this.owner.messageField.hasFocus()) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
            // Masking with 255 keeps the low byte as the action code. For code 8 the parent may
            // intercept again and the event counts as handled.
            switch (motionEvent.getAction() & 255) {
                case 8:
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                    return true;
            }
        }
        return false;
    }
}

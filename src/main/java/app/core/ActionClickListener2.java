/*
 * Click handler that forwards every click to the held FeedbackActivity's submit method, whichever
 * view was clicked.
 */
package app.core;

import android.view.View;

// Class Declarations
final class ActionClickListener2 implements View.OnClickListener {
    // Instance Variables
    private FeedbackActivity activity;

    ActionClickListener2(FeedbackActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        this.activity.submit();
    }
}

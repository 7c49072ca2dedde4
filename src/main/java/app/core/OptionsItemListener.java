/*
 * Handles toolbar menu clicks for a FeedbackActivity. The home item finishes the activity and
 * send_feedback submits, and each returns true to mark the click consumed. Any other item returns
 * false so normal menu handling continues.
 */
package app.core;

import android.view.MenuItem;

final class OptionsItemListener implements androidx.appcompat.widget.Toolbar.OnMenuItemClickListener {
    private FeedbackActivity activity;

    OptionsItemListener(FeedbackActivity feedbackActivity) {
        this.activity = feedbackActivity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            this.activity.finish();
            return true;
        } else if (itemId == R.id.send_feedback) {
            this.activity.submit();
            return true;
        } else {
            return false;
        }
    }
}

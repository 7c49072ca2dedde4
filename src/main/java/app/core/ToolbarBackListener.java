package app.core;

import android.view.View;

/**
 * The toolbar's back arrow of NotificationActivity: acts as the back key.
 */
final class ToolbarBackListener implements View.OnClickListener {
    private NotificationActivity activity;

    ToolbarBackListener(NotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onBackPressed();
    }
}

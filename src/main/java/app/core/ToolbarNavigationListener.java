package app.core;

import android.app.Activity;
import android.view.View;

/**
 * The toolbar's up arrow of the magazine screen: acts as the back key.
 */
public final class ToolbarNavigationListener implements View.OnClickListener {
    private Activity activity;

    public ToolbarNavigationListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onBackPressed();
    }
}

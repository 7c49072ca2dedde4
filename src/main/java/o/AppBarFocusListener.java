package o;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.material.appbar.AppBarLayout;
import com.nortetec.elist.viewscreen.ViewActivity;

import app.core.ViewUtils;

/**
 * This is used for ViewActivity.  It hides and shows the activity's AppBar/Action Bar depending
 * on whether views within the ViewPager have the focus or not.
 */

public final class AppBarFocusListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    private ViewActivity activity;
    private AppBarLayout appBar;

    public AppBarFocusListener(ViewActivity activity) {
        super();
        this.activity = activity;
        appBar = (AppBarLayout)activity.findViewById(R.id.lion_app_bar);
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        boolean newFocusInPager = ViewUtils.FocusUtils.isDescendantOf(newFocus, activity.viewPager);
        boolean oldFocusInPager = ViewUtils.FocusUtils.isDescendantOf(oldFocus, activity.viewPager);
        // The bar reacts only when focus crosses the pager's boundary. Moves within the pager, or
        // outside it, change nothing.
        if (newFocusInPager != oldFocusInPager) {
            if (newFocusInPager) {
                // The bar collapses with animation when focus enters the pager and expands when
                // focus leaves it.
                appBar.setExpanded(false, true);
            } else {
                appBar.setExpanded(true, true);
            }
        }
    }
}

/*
 * Starts an activity's postponed enter transition just before the watched view first draws, so the
 * transition begins after layout is done.
 */
package app.core;

import android.annotation.TargetApi;
import android.view.View;
import android.view.ViewTreeObserver;

import com.nortetec.elist.viewscreen.ViewActivity;

public final class PostponedTransitionStarter implements ViewTreeObserver.OnPreDrawListener {
    private View view;
    private ViewActivity activity;

    public PostponedTransitionStarter(View view, ViewActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    @TargetApi(21)
    public final boolean onPreDraw() {
        // Removed first so the transition starts only once, and returning true lets this frame
        // draw.
        this.view.getViewTreeObserver().removeOnPreDrawListener(this);
        activity.startPostponedEnterTransition();
        return true;
    }
}

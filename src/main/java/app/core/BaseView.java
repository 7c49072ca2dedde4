package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A banner slot. Once laid out it adds its FadingView (AddLoadingViewTask); its poller
 * (taskState, also called animator) then shows the next ad every interval while the slot is shown
 * and its window has focus. The slot's id is the id of the ad it shows (-1 before one), so the ads
 * already on screen can be skipped.
 */
public class BaseView extends FrameLayout {
    public final PeriodicPoller taskState;
    public final PeriodicPoller animator;

    public BaseView(Context context) {
        this(context, null);
    }

    public BaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        taskState = new PeriodicPoller(this, attrs, 0);
        animator = taskState;
        post(new AddLoadingViewTask(taskState));
    }

    public final int getViewId() {
        return taskState.fadingView != null ? taskState.fadingView.shownId : -1;
    }

    /**
     * Shows the ad of the listing with this id when the listing is one (else the next ad in turn)
     * and keeps the rotation going.
     */
    public final void showFor(int listingId) {
        FadingView view = taskState.fadingView;
        if (view != null && view.bannerController != null) {
            view.update(true, view.bannerController.indexOfId(listingId), taskState.getViewIds());
        }
        taskState.schedule(true, 5000);
    }

    @Override
    protected void onDetachedFromWindow() {
        taskState.schedule(false, taskState.interval);
        super.onDetachedFromWindow();
    }
}

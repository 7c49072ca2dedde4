package app.core;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The banner slot of the list screen. Besides rotating its ads it can be moved to the ad of a
 * given listing (scrollTo); -1 goes on with the next ad.
 */
public class FastScrollBar extends BaseView {

    public FastScrollBar(Context context) {
        super(context);
    }

    public FastScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastScrollBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Before the slot's FadingView exists the id is kept as the position to start from.
     */
    public final void scrollTo(int adId) {
        if (taskState.fadingView != null) {
            taskState.fadingView.update(true, adId, taskState.getViewIds());
        } else {
            taskState.position = adId;
        }
    }
}

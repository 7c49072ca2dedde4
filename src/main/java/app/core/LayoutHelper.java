package app.core;

import android.view.View;
import android.widget.AbsListView;

/**
 * The look of the app's lists: the scroll bar style they use.
 */
final class LayoutHelper {
    static final int defaultStyle = View.SCROLLBARS_INSIDE_OVERLAY;

    private LayoutHelper() {
    }

    static void applyTheme(int style, AbsListView list) {
        list.setScrollBarStyle(style);
        list.setSmoothScrollbarEnabled(true);
    }
}

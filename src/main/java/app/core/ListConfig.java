package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ExpandableListView;

/**
 * The list of the list screen: an expandable list that keeps one group expanded, knows its search
 * field, and scales its text with a pinch (PinchZoomListener). The text sizes of all list rows
 * follow the shared fontScale.
 */
public class ListConfig extends ExpandableListView {

    /** Scale of the list text, 0.5 to 2; saved as the "ListFontScale" preference. */
    static float fontScale = 1f;

    /** The search field whose text filters this list, or null. */
    AnimatedView searchBar;

    /** The expanded group, or -1 when none is expanded. */
    int expandedPosition = -1;

    /** Whether the list shows the results of a typed search rather than the whole list. */
    boolean searchVisible;

    private ScaleGestureDetector scaleDetector;

    public ListConfig(Context context) {
        super(context);
        initialize(context);
    }

    public ListConfig(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ListConfig(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        if (isInEditMode()) {
            return;
        }
        if (FeatureFlags.getListFontScale() > 0) {
            fontScale = FeatureFlags.getListFontScale();
        }
        SharedPreferences prefs = context.getSharedPreferences("smartlistOptions", Context.MODE_PRIVATE);
        scaleDetector = new ScaleGestureDetector(context, new PinchZoomListener(this, prefs));
    }

    /** Text size in sp of group titles and search results. */
    public static float getListTextSize() {
        return 18f * fontScale;
    }

    /** Text size in sp of the listing rows; their details use it divided by 1.3. */
    public static float getBaseTextSize() {
        return 16f * fontScale;
    }

    /** Text size in sp of the search result views. */
    public static float getFontSize() {
        return 16f * fontScale;
    }

    final void setLastExpandedPosition(int position) {
        expandedPosition = position;
    }

    /** Shows or hides the search field. */
    final void setSearchBarVisibility(int visibility) {
        if (searchBar != null) {
            searchBar.setVisibility(visibility);
        }
    }

    /**
     * Leaving search results for the whole list starts again at its top.
     */
    final void setSearchVisible(boolean visible) {
        if (searchVisible && !visible) {
            setSelection(0);
        }
        searchVisible = visible;
    }

    /**
     * Redraws the rows, for example after the text scale changed; with relayout the row sizes are
     * measured again.
     */
    final void refresh(boolean relayout) {
        invalidateViews();
        if (relayout) {
            requestLayout();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scaleDetector != null) {
            scaleDetector.onTouchEvent(event);
            if (scaleDetector.isInProgress()) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}

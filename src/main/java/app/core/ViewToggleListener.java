package app.core;

import androidx.core.view.ViewPropertyAnimatorListener;

import android.view.View;
import android.widget.TextView;

import com.nortetec.elist.main.MainActivity;

/**
 * An ViewPropertyAnimatorListener that shows or hides the search bar of a MainActivity and updates the label.
 *
 */
public final class ViewToggleListener implements ViewPropertyAnimatorListener {
    private MainActivity activity;
    private boolean expanded;
    private TextView label;

    /**
     * expanded is fixed at construction, so each direction of the toggle needs its own listener.
     */
    public ViewToggleListener(MainActivity activity, boolean expanded, TextView label) {
        super();
        this.activity = activity;
        this.expanded = expanded;
        this.label = label;
    }

    @Override
    public final void onAnimationStart(View view) {
        // expanded is passed as both arguments of the animation.
        MainActivity.startSearchBarAnimation(activity,expanded,expanded);
    }

    @Override
    public final void onAnimationEnd(View view) {
        // The label follows the bar by reading back the visibility just set.
        MainActivity.setSearchBarVisibility(activity,expanded? View.VISIBLE:View.GONE);
        //Change label
        label.setVisibility(MainActivity.getSearchBarVisibility(activity));
    }

    @Override
    public final void onAnimationCancel(View v) {
        //Do Nothing on reselect.
    }
}

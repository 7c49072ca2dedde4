package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Shows a button's word (a label anchored to the button in a CoordinatorLayout) only while the
 * button itself is shown, whichever code shows or hides the button.
 */
public final class ButtonLabelBehavior extends CoordinatorLayout.Behavior<View> {

    public ButtonLabelBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View label, View dependency) {
        return dependency.getId() == ((CoordinatorLayout.LayoutParams) label.getLayoutParams()).getAnchorId();
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View label, View button) {
        label.setVisibility(button.getVisibility());
        return false;
    }

    /** A button that goes from view reports no change, but its parent lays out again. */
    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View label, int layoutDirection) {
        for (View button : parent.getDependencies(label)) {
            label.setVisibility(button.getVisibility());
        }
        return false;
    }
}

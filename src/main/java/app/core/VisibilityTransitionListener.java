/*
 * Listens to a transition and, when it ends, unregisters itself and changes the visibility of the
 * target view and of every view in its list. On start it removes itself and adds itself again.
 * Cancel, pause and resume do nothing.
 */
package app.core;

import android.transition.Transition;
import android.view.View;

import java.util.ArrayList;

final class VisibilityTransitionListener implements Transition.TransitionListener {
    final TransitionSupport group;
    final View view;
    final ArrayList viewsToShow;

    VisibilityTransitionListener(TransitionSupport transitionSupport, View targetView, ArrayList views) {
        group = transitionSupport;
        view = targetView;
        viewsToShow = views;
    }

    @Override
    public final void onTransitionStart(Transition transition) {
        transition.removeListener(this);
        transition.addListener(this);
    }

    @Override
    public final void onTransitionEnd(Transition transition) {
        // The listener is removed before the views are touched, so a repeated end callback from
        // the same transition does not reach it.
        transition.removeListener(this);
        view.setVisibility(8);
        int size = viewsToShow.size();
        for (int i = 0; i < size; i++) {
            ((View) viewsToShow.get(i)).setVisibility(0);
        }
    }

    @Override
    public final void onTransitionCancel(Transition transition) {
    }

    @Override
    public final void onTransitionPause(Transition transition) {
    }

    @Override
    public final void onTransitionResume(Transition transition) {
    }
}

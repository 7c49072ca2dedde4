package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Calls ActionBarLayout.onRevealFinished for its owner when the animation ends. This also happens
 * after a cancel.
 */
final class AnimationEndListener extends AnimatorListenerAdapter {
    private ActionBarLayout owner;

    AnimationEndListener(ActionBarLayout owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        ActionBarLayout.onRevealFinished(owner);
    }
}

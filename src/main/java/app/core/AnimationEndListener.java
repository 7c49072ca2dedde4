package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Calls AnimationHost.onRevealFinished for its owner when the animation ends. This also happens
 * after a cancel.
 */
final class AnimationEndListener extends AnimatorListenerAdapter {
    private AnimationHost owner;

    AnimationEndListener(AnimationHost owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        AnimationHost.onRevealFinished(owner);
    }
}

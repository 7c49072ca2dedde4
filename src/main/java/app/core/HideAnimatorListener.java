/*
 * Animation listener that sets the target's final visibility when a view animation ends: GONE when
 * hideOnEnd is set, VISIBLE otherwise. The start and cancel callbacks do nothing.
 */
package app.core;

import androidx.core.view.ViewPropertyAnimatorListener;

import android.view.View;

import com.nortetec.elist.main.MainActivity;

public final class HideAnimatorListener implements ViewPropertyAnimatorListener {

    private MainActivity activity;
    private AnimatedView target;
    private boolean hideOnEnd;

    public HideAnimatorListener(MainActivity activity, AnimatedView target, boolean hideOnEnd) {
        this.activity = activity;
        this.target = target;
        this.hideOnEnd = hideOnEnd;
    }

    @Override
    public final void onAnimationStart(View ignore) {}

    @Override
    public final void onAnimationEnd(View ignore) {
        target.setVisibility(hideOnEnd ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void onAnimationCancel(View ignore) {}
}

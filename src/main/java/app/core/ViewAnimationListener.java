/*
 * Adapts Animator events to an AnimatorCallback that works with views. Cancel, end and start each
 * pass the stored target view, not the Animator, to the matching callback method.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Forwards the animator events of a view to a callback
 */
final class ViewAnimationListener extends AnimatorListenerAdapter
{	
	final AnimatorHolder parent;
	final AnimatorCallback callback;
	final View target;
	
	ViewAnimationListener(AnimatorHolder parent, AnimatorCallback owner, View view)
	{
		this.parent = parent;
		this.callback = owner;
		this.target = view;
	}

	/**
	 * Android follows onAnimationCancel with onAnimationEnd, so a cancelled animation reaches the
	 * callback through both methods.
	 */
	@Override 
	public final void onAnimationCancel(Animator animation) { 
		callback.onAnimationCancel(target); 
	}
	
	@Override 
	public final void onAnimationEnd(Animator animation)
    { 
        callback.onAnimationEnd(target);
    }

    @Override
	public final void onAnimationStart(Animator animation) { 
		callback.onAnimationStart(target); 
	}    
}

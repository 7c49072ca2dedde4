/*
 * Restarts the animator every time it ends, while the tooltip is not dismissed and its popup
 * window is still showing, so the effect loops until the tooltip closes.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Listener that repeats animator effect until dialog is dismissed.
 */
final class DialogAnimationListener extends AnimatorListenerAdapter
{

	private Tooltip dialog;

	DialogAnimationListener(Tooltip tooltip)
	{
		this.dialog = tooltip;
	}

	@Override
	public final void onAnimationEnd(Animator animation)
	{
		if (!dialog.dismissed && dialog.popupWindow != null && dialog.popupWindow.isShowing())
		{
			animation.start();
		}
	}

}

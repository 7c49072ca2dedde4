package app.core;

import androidx.core.view.ViewPropertyAnimatorListener;

import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nortetec.elist.main.MainActivity;

/**
 * An {@link ViewPropertyAnimatorListener} that hides a floating action button
 * of the {@link MainActivity} unless it is to stay visible.
 * 
 * @see MainActivity
 *
 */
public final class ScrollVisibilityListener implements ViewPropertyAnimatorListener
{
	/** The calling activity */
	private MainActivity activity;
	
	/**
	 * <tt>false</tt> if the button should be set to
	 * <code>View.GONE</code> in {@link #onAnimationEnd}.
	 */
	private boolean visible;
	
	/** The affected button */
	private FloatingActionButton button;
	
	/**
	 * Creates a new <tt>ScrollVisibilityListener</tt>.
	 *				
	 * @param activity		the calling activity
	 * @param visible		<tt>false</tt> if the button should be set to
	 * 							<code>View.GONE</code> in {@link #onAnimationEnd}.
	 * @param button		the affected button
	 */
	public ScrollVisibilityListener(MainActivity activity, boolean visible, FloatingActionButton button)
	{
		this.activity = activity;
		// Fixed at construction, so a listener cannot switch between hiding the button and keeping
		// it.
		this.visible = visible;
		this.button = button;
	}
	
	/**
	 * Does nothing. <tt>ScrollVisibilityListener</tt> ignores this event.
	 * 
	 * @see ScrollVisibilityListener
	 */
	@Override
	public final void onAnimationStart(View view)
	{
	}
	
	/**
	 * Does nothing. <tt>ScrollVisibilityListener</tt> ignores this event.
	 * 
	 * @see ScrollVisibilityListener
	 */
	@Override
	public final void onAnimationCancel(View view)
	{
		// Scroll changes leave the button as it is.
		return;
	}
	
	/**
	 * Sets the visibility of the button to <code>View.GONE</code>
	 * unless <code>visible</code> was set to <tt>true</tt> in the constructor.
	 * 
	 * @see #visible
	 */
	@Override
	public final void onAnimationEnd(View view)
	{
		// Only ever hides the button; nothing here makes it visible again, so it stays GONE until
		// other code shows it.
		if (!this.visible)
		button.setVisibility(View.GONE);
	}
}

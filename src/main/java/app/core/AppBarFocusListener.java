/*
 * Expands the enclosing app bar, animated, whenever a watched view gains focus; losing focus does
 * nothing.
 */
package app.core;

import android.view.View;

import com.google.android.material.appbar.AppBarLayout;
import com.nortetec.elist.viewscreen.ViewActivity;

public final class AppBarFocusListener implements View.OnFocusChangeListener {

	private ViewActivity activity;
	
	public AppBarFocusListener(ViewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// The view's direct parent must be an AppBarLayout, or this cast throws
			// ClassCastException.
			AppBarLayout appBar = (AppBarLayout) v.getParent();
			appBar.setExpanded(true, true);
		}
	}

}

package app.core;

import android.annotation.SuppressLint;
import android.view.View;

class ViewAlphaHelper extends ViewAlphaBase
{
	// cleared once setTransitionAlpha/getTransitionAlpha turns out to be missing
	private static boolean transitionAlphaSupported = true;

	/**
	 * Sets the transition alpha when available, otherwise falls back to
	 * setAlpha
	 */
	@SuppressLint("NewApi")
	@Override
	public void setViewAlpha(View view, float alpha) {
		// If setTransitionAlpha is supposed to be available
		if(transitionAlphaSupported) {
			// The flag is static, so after one NoSuchMethodError every instance falls back to
			// setAlpha.
			try {
				// Use setTransitionAlpha
				view.setTransitionAlpha(alpha);
				return;
			} catch (NoSuchMethodError ex) {
				// Exception thrown. Disable support for setTransitionAlpha
				transitionAlphaSupported = false;
			}
		}

		// Fallback
		view.setAlpha(alpha);
	}

	/**
	 * Gets the transition alpha when available, otherwise falls back to
	 * getAlpha
	 */
	@SuppressLint("NewApi")
	@Override
	public float getViewAlpha(View view) {
		// If getTransitionAlpha is supposed to be available
		if(transitionAlphaSupported) {
			// One flag covers both methods, so a failure here also switches setViewAlpha to
			// setAlpha.
			try {
				// Use getTransitionAlpha
				return view.getTransitionAlpha();
			} catch (NoSuchMethodError ex) {
				// Exception thrown. Disable support for getTransitionAlpha. See <code>setViewAlpha()</code>
				transitionAlphaSupported = false;
			}
		}

		// Fallback
		return view.getAlpha();
	}

	@Override public final void onTransitionStart(View view) { }
	@Override public final void onTransitionEnd(View view) { }
}

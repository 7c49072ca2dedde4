package app.core;

import android.content.SharedPreferences;
import android.view.ScaleGestureDetector;

/**
 * Pinch gestures rescale the shared list font size and save it when the gesture ends.
 */
final class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	private ListConfig zoomable;
	private SharedPreferences preferences;

	PinchZoomListener(ListConfig listConfig, SharedPreferences prefs){
		zoomable = listConfig;
		preferences = prefs;
	}

	public final boolean onScaleBegin(ScaleGestureDetector details){
		// Returning false makes the detector ignore the gesture, so this setting (default on)
		// turns zooming off.
		return preferences.getBoolean("PinchToZoomEnable", true);
	}
	
	public final boolean onScale(ScaleGestureDetector details){
		ListConfig.fontScale = ListConfig.fontScale * details.getScaleFactor();
		// Clamped after each multiply to stay within 0.5 to 2.0; e.g. 1.8 * 1.25 = 2.25 becomes
		// 2.0.
		ListConfig.fontScale = Math.max(0.5F, ListConfig.fontScale);
		ListConfig.fontScale = Math.min(2.0F, ListConfig.fontScale);
		zoomable.refresh(true);
		return true;
	}
	
    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
        // Saved once per gesture rather than on every scale step.
        FeatureFlags.setListFontScale(ListConfig.fontScale, zoomable.getContext());
        super.onScaleEnd(detector);
    }

}

package app.core;

import android.content.SharedPreferences;
import android.view.ScaleGestureDetector;

final class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private ZoomableViewPager view;
    private SharedPreferences prefs;

    ZoomScaleListener(ZoomableViewPager pager, SharedPreferences preferences) {
        super();
        view = pager;
        this.prefs = preferences;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // The pref is read at the start of every gesture. Returning false declines the gesture,
        // and scaling stays false.
        boolean scaling = prefs.getBoolean("PinchToZoomEnable", true);
        view.scaling = scaling;
        return scaling;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // density is static, so all pagers share one scale. It is clamped to [1, maxScale]: 1.5
        // times a factor of 2 gives 3, capped at maxScale.
        ZoomableViewPager.density *= detector.getScaleFactor();
        ZoomableViewPager.density = Math.max(1.0f, ZoomableViewPager.density);
        ZoomableViewPager.density = Math.min(view.maxScale, ZoomableViewPager.density);
        // Each step sends a current-only resize broadcast. Saving the scale and the full broadcast
        // wait until the gesture ends.
        ContactInfoFragment.sendResizeBroadcastCurrentOnly(view.getContext());
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        view.scaling = false;
        FeatureFlags.setViewFontScale(ZoomableViewPager.density, view.getContext());
        ContactInfoFragment.sendResizeBroadcast(view.getContext());
    }
}

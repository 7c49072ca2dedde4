/*
 * ViewPager that passes touch events to a ScaleGestureDetector, built at initialization with a
 * ZoomScaleListener and the smartlistOptions preferences. onInterceptTouchEvent gives every event
 * to the detector and claims the gesture while a scale is in progress. onTouchEvent hands events
 * to the pager unless the detector consumed them while scaling is true, and it always hands over
 * ACTION_UP.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.viewpager.widget.ViewPager;

public class ZoomableViewPager extends ViewPager {

	
	private ScaleGestureDetector scaleDetector = null;
	
	
	/**
	 * The maximum zoom is 3 on screens classed large or bigger and 2 otherwise. The comparison
	 * works because the screen size constants rise from small to xlarge.
	 */
	final float maxScale = (getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 3f : 2f;
	private float currentScale = 1f;
	private int pointerId = 0;
	


	/** Value read from the feature flags when the view is initialized. */
	static float density;

	/** Whether touch events are currently consumed by scaling. */
	boolean scaling = false;
	
	public ZoomableViewPager(Context context) {
		super(context);
		initialize(context);
	}

	public ZoomableViewPager(Context context, AttributeSet ats) {
		super(context, ats);
		initialize(context);
	}

	public void setScaleGestureDetector(ScaleGestureDetector sgd) {
		this.scaleDetector = sgd;
	}
	
	/**
	 * Creates the scale gesture detector for this view.
	 *
	 * @param context
	 * 			the view context.
	 */
	private void initialize(Context context) {
		// In the layout editor no detector is built, so the null checks in both touch methods skip
		// scaling there.
		if (isInEditMode()) {
			return;
		}
		// density is static, so each instance's initialization overwrites the one value that all
		// instances share.
		density = FeatureFlags.getViewFontScale() ;
		SharedPreferences prefs
			= context.getSharedPreferences("smartlistOptions", Context.MODE_PRIVATE);
		
		scaleDetector = new ScaleGestureDetector(
			context,
			new ZoomScaleListener(this, prefs)
		);
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {


		boolean result = false;
		int action = motionEvent.getAction()&MotionEvent.ACTION_MASK;
		// The detector is never given ACTION_DOWN from this method.
		if (scaleDetector != null && action != MotionEvent.ACTION_DOWN) {
			result |= scaleDetector.onTouchEvent(motionEvent);
		}
		// Example: a move the detector consumes while scaling is true skips the pager. A move it
		// ignores, or any ACTION_UP, still reaches the pager.
		if (!result || !scaling || action == MotionEvent.ACTION_UP) {
			try {
				// The pager's answer replaces the detector's, so an event the detector consumed
				// can still return false here.
				result = super.onTouchEvent(motionEvent);
			} catch (IllegalArgumentException iae) {
				// Workaround for an Android bug.
				Logger2.warn("ZoomViewPager", "IllegalArgumentException in onTouchEvent. "
						+ "Pointer index is out of range. Android bug.");
			}
		}
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
		// The pager decides on interception first, and only then does the detector see the same
		// event.
		boolean result = super.onInterceptTouchEvent(motionEvent);
		if (scaleDetector != null) {
			scaleDetector.onTouchEvent(motionEvent);
			result = (result || scaleDetector.isInProgress());
		}
		return result;
	}

	/**
	 * @return the value stored at initialization
	 */
	public static float getDensity() {
		return density;
	}

}

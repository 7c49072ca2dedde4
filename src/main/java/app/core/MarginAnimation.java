package app.core;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.nortetec.elist.main.MainActivity;

public final class MarginAnimation extends Animation {

	private int fromMargin;
	private int marginDelta;
	private ViewGroup.MarginLayoutParams params;
	private AnimatedView view;
	private MainActivity activity;
	
	public MarginAnimation(MainActivity a, ViewGroup.MarginLayoutParams pars, int startMargin, int marginChange, AnimatedView v){
		activity = a;
		params = pars;
		fromMargin = startMargin;
		marginDelta = marginChange;
		view = v;
	}
	
	protected final void applyTransformation(float interpolatedTime, Transformation transform){
		// Moves the right margin from fromMargin toward fromMargin + marginDelta; e.g. 0 and -200
		// at time 0.5 gives -100. The cast truncates toward zero.
		params.rightMargin = fromMargin + (int)(marginDelta * interpolatedTime);
		view.setLayoutParams(params);
	}
	
}

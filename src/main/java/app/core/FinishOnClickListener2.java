package app.core;

import android.view.View;

final class FinishOnClickListener2 implements View.OnClickListener {

	private FeedbackActivity activity;
	
	FinishOnClickListener2(FeedbackActivity earth){
		this.activity = earth;
	}

	/**
	 * Any click on the attached view finishes the activity passed at construction.
	 */
	@Override public final void onClick(View source){
		activity.finish();
	}
	
}

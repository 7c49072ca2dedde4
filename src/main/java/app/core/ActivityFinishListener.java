/*
 * Click listener that closes the given ListingCorrectionActivity by calling its finish method
 * whenever the attached view is tapped.
 */
package app.core;

import android.view.View;

final class ActivityFinishListener implements View.OnClickListener {
    private ListingCorrectionActivity activity;
    ActivityFinishListener(ListingCorrectionActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}

/*
 * Click listener that passes every click to the owning correction activity's static submit method,
 * with that activity as the argument.
 */
package app.core;

import android.view.View;

final class FabClickListener implements View.OnClickListener {
    private ListingCorrectionActivity owner;

    FabClickListener(ListingCorrectionActivity listingCorrectionActivity) {
        this.owner = listingCorrectionActivity;
    }

    public final void onClick(View view) {
        ListingCorrectionActivity.submitCorrection(this.owner);
    }
}

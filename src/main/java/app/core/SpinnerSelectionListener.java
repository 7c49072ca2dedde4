/*
 * Loads the banner listing that matches a spinner choice into the activity's banner web view,
 * ignoring the placeholder entry at position 0.
 */
package app.core;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    private Activity fragment;

    SpinnerSelectionListener(Activity fragment) {
        this.fragment = fragment;
    }

    @Override
    final public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0)
            return ;
        // Shifts the index down by one so spinner position 1 maps to listing 0 of the banner
        // controller.
        position --;    //! first option an automatic 'Select box', other options actual listings

        Callbacks callbacks = new Callbacks(this.fragment, true, null);

        AbstractBannerController banner = (AbstractBannerController) AppSession.getInstance().getHtmlBannerController();
        int listingId = banner.getListing(position).id;

        View displayView = this.fragment.findViewById(R.id.webViewBanner);  //! from popup window

        // Loads the chosen listing id into the view, passing the callbacks' own cached value.
        callbacks.load(displayView, listingId, callbacks.cached);

    } //! onItemSelected

    @Override
    final public void onNothingSelected(AdapterView<?> parent) {

    }
}

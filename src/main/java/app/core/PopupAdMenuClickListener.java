/*
 * Handles the menu item that shows a popup ad for a ListFragment. If the fragment has no popup or
 * its popup was dismissed, a new Callbacks ad picks an ad into the fragment's adStatus and logs
 * Viewed and Opened events, or a toast appears when none is available. Otherwise the existing
 * popup is shown again.
 */
package app.core;

import android.view.MenuItem;
import android.widget.Toast;

final class PopupAdMenuClickListener implements MenuItem.OnMenuItemClickListener {

    private ListFragment fragment;

    PopupAdMenuClickListener(ListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        if (fragment.popupAd == null || fragment.popupAd.dismissed) {
            fragment.popupAd = new Callbacks(fragment.getContext(), false, new CallbackAdapter(PopupAdMenuClickListener.this));
            fragment.adStatus = fragment.popupAd.pickAd(fragment.rootView, fragment.adStatus, fragment.popupAd.adUnit);
            if (fragment.adStatus != -1) {
                FeatureFlags.sendEvent(fragment.getContext(), "Popup Ad", "Viewed", String.valueOf(fragment.adStatus));
                FeatureFlags.sendEvent(fragment.getContext(), "Popup Ad", "Opened", String.valueOf(fragment.adStatus));
            } else {
                Toast.makeText(fragment.getContext(), fragment.getString(R.string.no_popup_ad_available), Toast.LENGTH_SHORT).show();
            }
        } else {
            fragment.popupAd.show();
        }
        // The click counts as handled only when adStatus is not -1.
        return fragment.adStatus != -1;
    }

}

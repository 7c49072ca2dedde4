package app.core;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

/**
 * Toolbar menu of the listing correction form: the submit item (shown while the send button is
 * hidden, see FabMenuOffsetListener) submits like the button does.
 */
final class MenuItemClickListener implements Toolbar.OnMenuItemClickListener {
    private ListingCorrectionActivity activity;

    MenuItemClickListener(ListingCorrectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_settings) {
            ListingCorrectionActivity.submitCorrection(activity);
            return true;
        }
        return false;
    }
}

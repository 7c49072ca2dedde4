/*
 * Keeps a fixed catalogue of in-app tips keyed by id and shows each one as a tooltip at most once,
 * spacing tips days apart. The constructor restores the shown ids and the last display time from
 * the tip preferences and then builds the catalogue. showTip looks a tip up, asks shouldShow,
 * builds a Tooltip against the given anchor, and then records the id and time. The ids and time
 * are held in memory and in preferences, and saveShownTips rewrites both keys after each display.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class TipManager {
    /**
     * Insertion-ordered map from tip id to Tip; each key equals the id the Tip is built with.
     */
    public LinkedHashMap<Integer, Tip> tips;

    /**
     * Ids already displayed, read from and written back to the pipe-separated TipIdsShown
     * preference.
     */
    private ArrayList<Integer> shownTipIds;
    /**
     * Epoch milliseconds of the last display of any tip; shouldShow measures the gap for new tips
     * from it.
     */
    private long lastDisplayedTime;

    public static TipManager instance;

    public TipManager(Context context) {
        tips = new LinkedHashMap<Integer, Tip>();

        final SharedPreferences prefs = context.getSharedPreferences("tip_prefs", 0);
        lastDisplayedTime = prefs.getLong("LastDisplayedTip", 0);
        // Ids are saved as, for example, "4|10|13". An empty stored string splits into one empty
        // element, and the loop stops at the first empty element, so nothing is added. A
        // non-numeric element makes parseInt throw NumberFormatException.
        String tipIdStr = prefs.getString("TipIdsShown", "");
        String[] ids = tipIdStr.split("\\|");
        shownTipIds = new ArrayList<>();
        for (int i = 0; i < ids.length && !ids[i].isEmpty(); i++) {
            shownTipIds.add(Integer.parseInt(ids[i]));
        }
        Tip tip;
        // A repeated id would replace the earlier Tip but keep its original place in iteration
        // order.
        tip = new Tip(10, "Horizontal Scroll Tips", "All Smartlist tips can be found here! Just swipe the screen left and right to scroll through all existing tips.", "Swipe left and right to view all tips.\n\n(Tap to Dismiss)", R.drawable.smartlist_card_left, 160, 4, Gravity.BOTTOM, 550);
        tips.put(10, tip);

        tip = new Tip(4, "Banner Click", "The banners at the top of the screen are clickable! Tap the banner to go to the listing and see more information about this business.", "Tap the banner to go to this listing!\n(Tap to Dismiss)", 0, 0, 1, Gravity.BOTTOM, 550);
        tips.put(4, tip);

        tip = new Tip(5, "Locations", "To change locations, choose a location from the slide out menu on the home or list screen." + "\n\nDownload, delete, update and reorder locations by selecting the menu option 'Manage Locations'.", "Select the location you would like to use!\nDownload, delete, update and reorder locations by selecting 'Manage Locations'. \n\n(Tap to Dismiss)", R.drawable.smartlist_card_location, 160, 1, Gravity.BOTTOM, 400);
        tips.put(5, tip);

        tip = new Tip(3, "Sort Bar", "When searching for a listing on the list screen, you can sort by name, spouse, address or phone by tapping the yellow button next to the search bar!" + "\n\nYou can also filter to see only residential, commercial, shuls or mosdos listings.", "Tap on the yellow button to sort by name, spouse, address or phone! You can also filter to see only residential, commercial, shuls or mosdos listings.\n\n(Tap to Dismiss)", R.drawable.sort_by, 160, 1, Gravity.BOTTOM, 500);
        tips.put(3, tip);

        tip = new Tip(6, "Verify Your Information", "Smartlist depends on its users to help keep our data as up-to-date as possible." + "\n\nPlease take a minute to verify that your listing is correct." + "\n\nTo add a new listing, select the 'Add New Listing' option in the slide out menu. Corrections can be sent via the 'Corrections' menu option when viewing the listing's details.", "Is your information up-to-date? Send corrections by selecting the 'Corrections' menu option when viewing your listing's details.\n\n(Tap to Dismiss)", R.drawable.smartlist_card_check, 160, 4, Gravity.BOTTOM, 550);
        tips.put(6, tip);

        tip = new Tip(9, "Recent Listings", "You can view your recently viewed or used contacts in Smartlist by tapping the 'Recent' button on the main screen." + "\n\nTo set whether you see viewed listings or used listings, go to Preferences located in the slide out menu from the main screen." + "\n\nYou can also set how many recent listings will be saved; setting it to 0 will cause no recent listings to be saved.", "View listings recently visited by tapping on the Recent button!\n\n(Tap to Dismiss)", R.drawable.recent, 0, 4, Gravity.TOP, 550);
        tips.put(9, tip);

        tip = new Tip(11, "Horizontal Scroll Listings", "It is easy to find the listing you are looking for. After entering your search text in the list view, you can select the first entry on the list, then swipe left and right in the detail view to view all search results in detail.", "Swipe left and right to view all listings in the list.\n\n(Tap to Dismiss)", 0, 160, 4, Gravity.BOTTOM, 550);
        tips.put(11, tip);

        tip = new Tip(12, "Other Listings in Same Category", "Not the business you wanted?\n\nTap a category in the listing you are on to see other businesses in the same category!", "Not the business you wanted?\n\nTap a category to see other businesses in the same category!\n\n(Tap to dismiss)", R.drawable.dis_block, 160, 4, Gravity.END, 550);
        tips.put(12, tip);

        tip = new Tip(13, "Smart Search", "Smartlist uses a smart search! Type part of an address, name, or category to find a listing. Listings will still be sorted based on the sort setting indicated in the yellow circle next to the search bar.\n\nSmart Search can be disabled by going to the Preference screen.", "Smartlist uses a smart search! Type part of an address, name, or category to find a listing.\n\nSmart Search can be disabled by going to the Preference screen.\n\n(Tap to dismiss)", R.drawable.smartlist_card_magnifier, 214, 4, Gravity.BOTTOM, 1050);
        tips.put(13, tip);

        tip = new Tip(14, "Themes", "Did you know?\n\nSmartlist offers a dark theme for night-time lookups! Just change your theme preference in the Preference screen, accessible from the side menu.", "Did you know?\n\nSmartlist offers a dark theme for night-time lookups! Just change your theme preference in the Preference screen, accessible from the side menu.\n\n(Tap to dismiss)", R.drawable.smartlist_card_theme, 214, 4, Gravity.END, 1050);
        tips.put(14, tip);

        tip = new Tip(15, "Notification Inbox", "Got a notification and want to see it again?\n\nYou can now access recent notifications in the new Notification Inbox, accessible from the side menu.", "Got a notification and want to see it again?\n\nYou can now access recent notifications in the new Notification Inbox by opening the side menu.\n\n(Tap to dismiss)", R.drawable.smartlist_card_mail, 218, 4, Gravity.END, 1050);
        tips.put(15, tip);
    }

    /**
     * Returns false on non-tablets, for an id already shown, when TipsEnabled is off (it defaults
     * to on), and below API level 20. In any other case, guaranteeShow skips the spacing check.
     */
    private boolean shouldShow(Context context, Tip tip, boolean guaranteeShow) {
        final SharedPreferences prefs = context.getSharedPreferences("tip_prefs", 0);
        if (! FeatureFlags.isTablet()) {
            return false;
        } else if (
                !shownTipIds.contains(tip.id) &&
                prefs.getBoolean("TipsEnabled", true)
                && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ) {
            if (guaranteeShow) {
                return true;
            }
            // Tips whose frequency reaches Tip.getFrequencyThreshold() wait 5 days after the last
            // shown tip, and others wait 10 days. 10 days is 864,000,000 ms, which still fits in
            // an int. For example, a gap of 6 days passes only for the first group.
            final long threshold = tip.frequency >= Tip.getFrequencyThreshold() ? 1000 * 60 * 60 * 24 * 5 : 1000 * 60 * 60 * 24 * 10;
            return System.currentTimeMillis() - lastDisplayedTime > threshold;
        }
        return false;
    }

    /**
     * Overload that never forces display; it delegates with guaranteeShow false.
     */
    public final void showTip(Context context, int tipId, ViewGroup anchor) {
        showTip(context, tipId, anchor, false);
    }

    public final void showTip(Context context, int tipId, View anchor, boolean guaranteeShow) {
        Tip tip = tips.get(tipId);
        if (tip != null && shouldShow(context, tip, guaranteeShow)) {
            Tooltip.Builder builder = new Tooltip.Builder(context);
            builder.anchorView = anchor;
            builder.text = tip.text;
            builder.arrowPosition = tip.arrowPosition;
            builder.hasIcon = tip.iconRes;
            builder.paddingEnabled = tip.paddingEnabled;
            builder.gravity = tip.gravity;
            builder.margin = tip.marginAt160;
            builder.cornerRadius = tip.cornerRadiusAt160;
            builder.cancelable = true;
            builder.dismissOnTouch = true;
            builder.build().show();
            // Recording the id keeps shouldShow from showing this tip again, and the new time
            // restarts the waiting period for every other tip.
            shownTipIds.add(tipId);
            lastDisplayedTime = System.currentTimeMillis();
            saveShownTips(context);
        }
    }

    /**
     * Joins the ids with "|" in display order, so [4, 10] becomes "4|10", the form the constructor
     * parses. apply() writes asynchronously.
     */
    private void saveShownTips(Context context) {
        String ids = "";
        for (int id : shownTipIds) {
            if (!ids.isEmpty()) {
                ids += "|";
            }
            ids += id;
        }
        context.getSharedPreferences("tip_prefs", 0)
               .edit()
               .putString("TipIdsShown", ids)
               .putLong("LastDisplayedTip", lastDisplayedTime)
               .apply();
    }
}

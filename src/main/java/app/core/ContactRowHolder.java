package app.core;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

/**
 * ViewHolder for a contact row.
 *
 * Handles the rendering of a contact row and the handling the associated events.
 */
public final class ContactRowHolder extends ItemViewHolder {
    /**
     * Phone slot from the latest bind, read by the click handlers.
     */
    private int index;

    public ContactRowHolder(View view) {
        super(view);
    }

    /**
     * Gets whether or not a contact phone index of a contact is dialable.
     *
     * @param adapter  The MVP adapter instance.
     * @param contact  The ContactHolder instance.
     * @param index  The phone index of the contact in question.
     *
     * @return {@code true} if the contact associated with index is dialable.
     * {@code false} otherwise.
     */
    public static boolean isDialable(ContactInfoAdapter adapter, ContactHolder contact, int index) {
        // Assume we can dial by default.
        boolean result = true;

        // Don't dial unless there's a phone number.
        if (contact.phoneNumbers[index] <= 0) {
            result = false;
        } else {
            // With a confirmed login the dev flag is needed, otherwise the regular flag.
            boolean useDev = !FeatureFlags.getLoginConfirmed().equals("");

            // The listing must carry bit 8 with a confirmed login, or bit 4 without one. E.g.
            // flags 4 is dialable only while no login is confirmed.
            boolean listingDialable = false;
            if (adapter.activity.getCurrentListing() != null) {
                int flags = adapter.activity.getCurrentListing().dbHeader.accessFlags;
                if ((useDev ? flags & 8 : flags & 4) != 0) {
                    listingDialable = true;
                }
            }

            // Contacts of type 14 are only dialable on a dialable listing.
            if (!listingDialable && contact.flags == 14) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Binds the contact info at the index to the ContactRowHolder.
     *
     * @param adapter  The MVP adapter instance.
     * @param contact  The ContactHolder instance.
     * @param index  The phone index of the contact in question.
     * @param listPosition  The index of the row in the list.
     */
    @Override
    public final void bind(ContactInfoAdapter adapter, ContactHolder contact, int listPosition,
                     int index) {

        // The base bind runs first; the fields below then override its row state.
        super.bind(adapter, contact, listPosition, index);

        this.index = index;

        // Contacts of type 14 are only shown on a dialable listing.
        boolean showSms = (contact.flags != 14);

        // Define the layout visibility for the first contact option.
        titleView.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        divider.setBackgroundColor(ContextCompat.getColor(itemView.getContext(),
                index == 0 ? R.color.smartlist_white : R.color.smartlist_listingDivider));

        iconView.setTag(Integer.valueOf(R.drawable.cp_pin));

        shareButton.setTag(Integer.valueOf(
                adapter.dialingEnabled ? R.drawable.cp_call2 : R.drawable.cp_call));

        favoriteButton.setTag(Integer.valueOf(R.drawable.favorite_blue));

        // With a confirmed login the dev flag is needed, otherwise the regular flag.
        boolean useDev = !FeatureFlags.getLoginConfirmed().equals("");

        // Whether or not the listing can be dialed.
        boolean listingDialable = false;

        if (adapter.activity.getCurrentListing() != null) {
            int flags = adapter.activity.getCurrentListing().dbHeader.accessFlags;
            if ((useDev ? flags & 8 : flags & 4) != 0) {
                listingDialable = true;
            }
        }

        // If we don't have anything to show, then immediately set the row's visibility to GONE.
        if (!listingDialable && !showSms) {
            itemView.setVisibility(View.GONE);
        } else {
            // Bind the detail text view.
            itemView.setVisibility(View.VISIBLE);

            // labels[index] must be non-null for a visible row.
            String detail = contact.labels[index].toString().toUpperCase();
            secondaryText.setVisibility(View.VISIBLE);
            secondaryText.setText(detail);

            primaryText.setText(contact.formatPhoneNumber(index, true));

            if ((contact.typeIds[index] & 1) == 1) {
                favoriteButton.setVisibility(View.VISIBLE);
            }
        }

        // Runs for hidden rows as well.
        updateActions();
    }

    /**
     * Fired when a contact row is clicked. Handles some little bits of business logic.
     *
     * @param view  The clicked view.
     */
    @Override
    public final void onClick(View view) {

        // Record the click on the listing.
        SmartListApp.getReceiverHelper().logEvent(this.item.sourceId, EventCategory.RECENT_ACTIONS);

        // Whether the main action button was clicked.
        boolean showActionView = false;

        // Whether the secondary action button was clicked.
        boolean secondaryAction = false;

        // The click is recorded before this switch, for every view. Ids not listed keep both flags
        // false and act like the text views.
        // The row's views are the list_item_* ones of ItemViewHolder: the row itself, the action
        // button and the favourite-marked button.
        switch (view.getId()) {
            case R.id.text_primary:
            case R.id.text_secondary:
            case R.id.list_item_container:
                showActionView = false;
                break;
            case R.id.button_mainAction:
            case R.id.list_item_share:
                showActionView = true;
                break;
            case R.id.button_secondaryAction:
            case R.id.list_item_favorite:
                secondaryAction = true;
                break;
        }

        // Whether or not calls are enabled.
        SharedPreferences dialingPref =
                adapter.activity.getSharedPreferences("smartlistOptions", Context.MODE_PRIVATE);
        // Dialing counts as on when the preference has never been written.
        boolean dialingOn = dialingPref.getBoolean("DialingOn", true);

        // The secondary action is taken without checking DialingOn.
        if (secondaryAction) {
            adapter.activity.callOrText(item, index, false, true);
            return;
        }

        // The action for this phone slot.
        int action = showActionView
                ? (index == 0 ? 7 : 8)
                : (index == 0 ? 2 : 3);

        // Either dial the number, or show a Toast telling the user that dialing has been turned
        // off.
        if (dialingOn) {
            // The action is 7 or 8 for the main button and 2 or 3 for other views, with the lower
            // value for slot 0.
            ListingUtils.SyncScheduler.start(adapter.activity, action);
        } else {
            Toast.makeText(view.getContext(),
                "Dialing has been turned off. To turn on, go to the Preferences screen.",
                Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fired when a row is long-clicked.
     *
     * @return {@code true} if the long-click was handled.
     */
    @Override
    public final boolean onLongClick(View v) {
        SmartListApp.getReceiverHelper().logEvent(this.item.sourceId, EventCategory.RECENT_ACTIONS);

        // Rows of type 14 are not copied to the clipboard.
        boolean textOnly = (item.flags == 14);

        // Whether the main action button was long-clicked.
        boolean usingActionButton = false;
        switch (v.getId()) {
            case R.id.text_primary:
            case R.id.text_secondary:
                break;

            case R.id.button_mainAction:
            case R.id.list_item_share:
                usingActionButton = true;
                break;
        }

        // Any view other than the main action button copies, including the secondary button.
        // Returning false leaves the long-click unconsumed.
        if (!textOnly && !usingActionButton) {
            ClipboardUtil.copy(v.getContext(),
                this.item.formatPhoneNumber(index, true));

            // Slot 0 is labelled "Phone"; every other slot is labelled "Phone 2".
            String contactLabel = (index == 0) ? "Phone" : "Phone 2";

            FeatureFlags.sendEvent(v.getContext(), "Copied from Listing",
                Integer.toString(item.sourceId), contactLabel);

            return true;
        }

        return false;
    }
}

/*
 * Binds one link row in a contact's media list and opens the linked record when tapped. bind
 * resolves the target id from the entry's state, merges runs of adjacent rows that share a link
 * name into one visual group under a single title, and fills the one-line text from the contact at
 * the reference's index according to the entry's flags. onClick relies on the itemId and viewType
 * stored by bind, so bind must run first.
 */
package app.core;

import androidx.core.content.ContextCompat;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortetec.elist.viewscreen.ViewActivity;

public final class LinkViewHolder extends ItemViewHolder {
    /**
     * Record id opened on click; -1 when a state 0 or 1 lookup fails.
     */
    private int itemId;
    /**
     * Type passed to the last bind; onClick checks it for 1280 to choose the event name.
     */
    private int viewType;

    public LinkViewHolder(View view) {
        super(view);
    }

    @Override
    public final void bind(ContactInfoAdapter adapter, ContactHolder contactHolder, int type, int position) {
        super.bind(adapter, contactHolder, type, position);
        viewType = type;
        ChunkIndex.IndexRef ref = contactHolder.mediaItems[position];
        ChunkIndex.IndexEntry entry = ref.entry;
        this.divider.setVisibility(View.VISIBLE);
        // Zero means keep the view's existing text color; only state 1 sets a color.
        int textColor = 0;
        switch (entry.state) {
            case 1:
                // color resource id
                textColor = R.color.similar_listing_link;
            // State 1 has no break, so it shares this lookup after picking its color. The id is
            // the looked-up record's mode, or -1 when the index is negative or readRecord returns
            // null.
            case 0: {
                ContactFile contactFile = adapter.activity.getCurrentListing();
                int index = ref.index;
                LookupResult lookupResult = new LookupResult();
                if (index >= 0) {
                    lookupResult = contactFile.readRecord(index, lookupResult);
                    if (lookupResult != null) {
                        this.itemId = lookupResult.mode;
                        break;
                    }
                }
                this.itemId = -1;
                break;
            }
            // Any other state uses the reference index itself as the id.
            default:
                this.itemId = ref.index;
                break;
        }
        ViewGroup group = (ViewGroup) this.itemView;
        // getUrl returns null past the end of the list, so the last row never matches a successor.
        // When the next row has the same name, bottom padding is removed so the two rows touch.
        if (getUrl(contactHolder, position).equals(getUrl(contactHolder, position + 1))) {
            group.setPadding(group.getPaddingLeft(), group.getPaddingTop(), group.getPaddingRight(), 0);
            ViewGroup container = this.itemContainer;
            container.setPadding(container.getPaddingLeft(), container.getPaddingTop(), container.getPaddingRight(), 0);
        }
        // A row matching the previous one drops its title, divider and top padding, so a run of
        // rows with one name shows the name once; the first row is compared with null and keeps
        // its title.
        if (getUrl(contactHolder, position).equals(getUrl(contactHolder, position - 1))) {
            this.titleView.setVisibility(View.GONE);
            this.divider.setVisibility(View.GONE);
            group.setPadding(group.getPaddingLeft(), 0, group.getPaddingRight(), group.getPaddingBottom());
            LinearLayout linearLayout = (LinearLayout) this.itemContainer;
            linearLayout.setPadding(linearLayout.getPaddingLeft(), 0, linearLayout.getPaddingRight(), linearLayout.getPaddingBottom());
        } else {
            this.titleView.setText(getUrl(contactHolder, position));
        }
        TextView textView = this.primaryText;
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        ContactFile contactFile = adapter.activity.getCurrentListing();
        int index = ref.index;
        ContactHolder contactHolder2 = null;
        // The contact is built only for an index from 0 up to dbVersion; otherwise the text stays
        // empty.
        if (index >= 0 && index < contactFile.dbVersion) {
            contactHolder2 = contactFile.buildContact(index);
        }
        String str = "";
        // Flags pick the text: 1 joins first name, last name and title, 2 joins phone label,
        // number and title, 3 uses the formatted full name, 4 the details, anything else the
        // title. In cases 1 and 2 null or empty parts are skipped, e.g. first "Ann", last "Lee"
        // and an empty title give "Ann Lee " with a trailing space.
        if (contactHolder2 != null) switch (entry.flags) {
            case 1:
                if (contactHolder2.firstName != null && !contactHolder2.firstName.toString().isEmpty()) {
                    str = contactHolder2.firstName.toString() + " ";
                }
                if (contactHolder2.lastName != null && !contactHolder2.lastName.toString().isEmpty()) {
                    str = str + contactHolder2.lastName.toString() + " ";
                }
                if (contactHolder2.title != null && !contactHolder2.title.toString().isEmpty()) {
                    str = str + contactHolder2.title.toString();
                    break;
                } else break;
            case 2:
                if (contactHolder2.phoneLabel != null && !contactHolder2.phoneLabel.toString().isEmpty()) {
                    str = contactHolder2.phoneLabel.toString() + " ";
                }
                if (contactHolder2.phoneNumber != null && !contactHolder2.phoneNumber.toString().isEmpty()) {
                    str = str + contactHolder2.phoneNumber.toString() + " ";
                }
                if (contactHolder2.title != null && !contactHolder2.title.toString().isEmpty()) {
                    str = str + contactHolder2.title.toString();
                    break;
                } else break;
            case 3:
                str = ContactHolder.formatFullName(contactHolder2);
                break;
            case 4:
                str = contactHolder2.details.toString();
                break;
            default:
                str = contactHolder2.title.toString();
                break;
        }
        textView.setText(str);
        if (textColor != 0) {
            textView.setTextColor(ContextCompat.getColor(textView.getContext(), textColor));
        }
        // Link rows show only title and text, so the action buttons and icon are hidden before
        // refresh.
        this.overflowButton.setVisibility(View.GONE);
        this.iconView.setVisibility(View.GONE);
        this.shareButton.setVisibility(View.GONE);
        this.favoriteButton.setVisibility(View.GONE);
        refresh();
    }

    @Override
    public final void onClick(View view) {
        // Logs the source under recent actions, then sends an analytics event carrying the item
        // id, source id and display address.
        SmartListApp.getReceiverHelper().logEvent(this.item.sourceId, EventCategory.RECENT_ACTIONS);
        String str = "Link Selected";
        if (viewType == 1280) {
            str = "Similar Business Link Selected";
        }
        FeatureFlags.sendEventWithDimension(adapter.activity, str, Integer.toString(this.itemId), Integer.toString(this.item.sourceId), ViewActivity.getDisplayAddress(this.item));
        // Opens the record through a smartlist details URI built from itemId; the resolveActivity
        // check skips the start when nothing handles it, avoiding ActivityNotFoundException.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("smartlist://details?id=" + this.itemId));
        intent.putExtra("ID", 0);
        intent.putExtra("ADAPTER_TYPE", 3);
        if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
            view.getContext().startActivity(intent);
        }
    }

    @Override
    public final boolean onLongClick(View view) {
        return false;
    }

    // Returns the link name of the media item at the given index, or null if there is none.
    private static String getUrl(ContactHolder contactHolder, int index) {
        if (index >= 0 && contactHolder != null && index < contactHolder.mediaItems.length && contactHolder.mediaItems != null && contactHolder.mediaItems[index].entry != null) {
            return contactHolder.mediaItems[index].entry.name;
        }
        return null;
    }
}

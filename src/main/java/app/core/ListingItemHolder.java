/*
 * Binds one listing detail row, either email (view type 768) or website (1024), and reacts to taps
 * and long presses on it. bind fills the title, icon tag and text, and for websites pulls a URL
 * out of the stored HTML into webUrl, which onClick later opens. A tap on an email row emails the
 * listing. A tap on a website row opens the link when the item's flags differ from 14, and
 * otherwise asks the activity to show an unregistered-action prompt. A long press copies the raw
 * value to the clipboard.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Layout;
import android.view.View;
import android.widget.Toast;

import com.nortetec.elist.viewscreen.ViewActivity;

public final class ListingItemHolder extends ItemViewHolder {

    //! INSTANCE FIELDS
    private int viewType;
    /**
     * Set by bind for website rows only; onClick may later prefix it with a scheme.
     */
    private String webUrl;  //! parsed website field


    public ListingItemHolder(View itemView) {
        super(itemView);
    }


    @Override
    public final void bind(
            ContactInfoAdapter adapter,
            ContactHolder profile,
            int representedViewType,
            int guestAreaMode
    ) {
        super.bind(
                adapter,
                profile,
                representedViewType,
                guestAreaMode
        );

        // Cleared first because the holder is rebound to other items, so an email row never opens
        // a website URL left from an earlier bind.
        this.webUrl = null; //! reset from last item visit
        this.viewType = representedViewType;

        //! fill in EMAIL details
        if (representedViewType == 768) {
            this.itemView.getResources();
            titleView.setText("Email");
            this.iconView.setTag(R.drawable.ic_email);
            this.shareButton.setVisibility(View.GONE);
            this.primaryText.setText(profile.email.toString());
        }
        //! fill in WEBSITE details
        else if (representedViewType == 1024) {
            this.itemView.getResources();
            titleView.setText("Web");
            this.iconView.setTag(R.drawable.ic_website);
            this.shareButton.setVisibility(View.GONE);
            String s = profile.website.toString();
            this.primaryText.setText(Html.fromHtml(s)); //! simple parse of string
            // Takes the text between href=" and the next quote, e.g. <a href="x.com">x</a> gives
            // startPos 9, endPos 14 and webUrl x.com; with no href, indexOf returns -1 so startPos
            // is 5, the test fails and the whole string becomes the URL.
            int startPos = s.indexOf("href=\"") + 6;
            if (startPos > 6) {
                int endPos = s.indexOf("\"", startPos);
                // Without a closing quote, everything after href=" is used.
                this.webUrl = endPos >= 0 ? s.substring(startPos, endPos) : s.substring(startPos);
            } else
                this.webUrl = s;
        }

        //! works only in >= API 23
        if (Build.VERSION.SDK_INT >= 23) {
            // The break strategy and hyphenation setters exist only from API 23, hence the version
            // guard.
            this.primaryText.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
            this.primaryText.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE);
        }

        // Scaling is applied to the whole row, then a layout pass is requested so the new text and
        // sizes take effect.
        this.adapter.fragment.scaleTextAndImages(this.itemView);

        this.itemView.requestLayout();

    } //! core bind


    @Override
    public final void onClick(View view) {
        SmartListApp.getReceiverHelper().logEvent(this.item.sourceId, EventCategory.RECENT_ACTIONS);
        ActionTracker tracker = this.adapter.activity.tracker;
        // Items whose flags equal 14 are treated as restricted: website taps show a prompt instead
        // of opening the link, and long presses copy nothing.
        boolean blessed = (this.item.flags != 14);

        final int clickedViewId = view.getId();

        if (this.viewType == 768) {
            //! emailer helper
            this.adapter.activity.emailListing(this.item);
        } else if (this.viewType == 1024) {
            this.adapter.fragment.logContactEvent("Visited Listing Website", this.item);
            if (blessed) {
                // The activity's back action runs before the browser intent is started.
                this.adapter.activity.onBackPressed();
                if (null != this.webUrl && this.webUrl.length() > 1) {
                    if (!this.webUrl.startsWith("http")) {
                        this.webUrl = "http://" + this.webUrl;
                    }
                    try {
                        this.adapter.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.webUrl)));
                    } catch (ActivityNotFoundException e) {
                        // With no app able to view the URL, a short toast is shown instead.
                        Context context = view.getContext();
                        view.getResources();
                        Toast.makeText(context,
                                "Action not supported!",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                ViewActivity activity = this.adapter.activity;
                int responseCode;
                // Code 15 needs a non-empty login confirmation and bit 0x20 set in the current
                // listing's access flags; the bit alone gives 16, and no current listing or a
                // clear bit gives 14.
                if (!FeatureFlags.getLoginConfirmed().equals("")
                        && activity.getCurrentListing() != null
                        && (activity.getCurrentListing().dbHeader.accessFlags & 0x20) != 0) {
                    responseCode = 15;
                } else {
                    responseCode = (activity.getCurrentListing() != null
                            && (activity.getCurrentListing().dbHeader.accessFlags & 0x20) != 0) ? 16 : 14;
                }
                activity.showUnregisteredAction(
                        responseCode,
                        5,
                        -1,
                        this.item
                );
            }
            // Recorded for both restricted and unrestricted website taps.
            tracker.record(this.item, "web");
        }
    } //! onClick


    @Override
    public final boolean onLongClick(View view) {

        SmartListApp.getReceiverHelper().logEvent(this.item.sourceId, EventCategory.RECENT_ACTIONS);
        boolean blessed = (this.item.flags != 14);
        final int clickedViewId = view.getId();

        //! touch detector over phone number
        boolean isDialerView = (clickedViewId == R.id.contactDetailsTransparentDialer);
        final SharedPreferences preferences = this.adapter.activity.getSharedPreferences("smartlistOptions", 0);
        final boolean dialingOn = preferences.getBoolean("DialingOn", true);

        // The long press is consumed only for unrestricted items outside the transparent dialer
        // view; a row of any other view type still sends the event, with category Unknown.
        if (blessed && !isDialerView) {

            //! setup clipboard helper
            String clipboardCategory = "Unknown";
            if (this.viewType == 768) {
                ClipboardUtil.copy(view.getContext(), this.item.email.toString());
                clipboardCategory = "Email";
            } else if (this.viewType == 1024) {
                // Copies the full stored website string, not the parsed webUrl.
                ClipboardUtil.copy(view.getContext(), this.item.website.toString());
                clipboardCategory = "Web";
            }
            FeatureFlags.sendEvent(view.getContext(), "Copied from Listing", Integer.toString(this.item.sourceId), clipboardCategory);
            return true;
        }
        return false;
    }
}

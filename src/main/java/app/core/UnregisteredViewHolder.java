/*
 * Row holder that fills a TextView for a contact entry. It shows the entry's address text when
 * there is any; otherwise it shows an empty line or, when flags is 14, an HTML notice built from
 * sourceId. The adapter's fragment then rescales the row and the view is laid out again.
 */
package app.core;

import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.nortetec.elist.R;

public final class UnregisteredViewHolder extends BaseViewHolder {
    
    public UnregisteredViewHolder(View view) {
		super(view);
	}

	@Override
    public final void bind(ContactInfoAdapter adapter, ContactHolder phoneInfo, int pos, int optionFormat) {
        super.bind(adapter, phoneInfo, pos, optionFormat);
        TextView textView = (TextView)this.itemView;
        // 15 is Linkify.ALL, so web, email, phone and map addresses become links.
        textView.setAutoLinkMask(15);
        final boolean canSendMessages = phoneInfo.flags != 14;
        if (phoneInfo.address.computeLength() > 0) {
        	 // "\\r" is the two characters backslash and r, so literal escape text is removed, not
        	 // carriage returns.
        	 final String fixed = phoneInfo.address.toString().replace("\\r", "");
             textView.setText(fixed);
             textView.setVisibility(View.VISIBLE);
        } else if (canSendMessages) {
      		 textView.setText("");
      	} else {
    		// The notice chosen depends on the 8 bit of the current listing's dbHeader.accessFlags
    		// and, when that bit is set, on FeatureFlags.getLoginConfirmed().
    		final boolean isAdmin = (adapter.activity.getCurrentListing() != null && (adapter.activity.getCurrentListing().dbHeader.accessFlags & 8) != 0);
            if (isAdmin) {
                final Resources res = textView.getResources();
         	    final String loginConfirmed = FeatureFlags.getLoginConfirmed();
	     		if (loginConfirmed.equals("")) {
	     			// The mask is cleared before setText because a nonzero mask makes TextView run
	     			// Linkify, which drops the URLSpans made by Html.fromHtml. Restoring the mask
	     			// afterwards leaves this text's links as they are.
	     			textView.setAutoLinkMask(0);
	     			String source = String.format(res.getString(R.string.unpaidListing), phoneInfo.sourceId);
					final Spanned wrapText = Html.fromHtml(source);
					textView.setText(wrapText);
					// LinkMovementMethod makes taps on the anchor follow it.
					textView.setMovementMethod(LinkMovementMethod.getInstance());
					textView.setAutoLinkMask(15);
					textView.setVisibility(View.VISIBLE);
	     		} else {
	     			textView.setAutoLinkMask(0);
	     			String wrapped = String.format(res.getString(R.string.logOffListing), phoneInfo.sourceId);
		            final Spanned setup = Html.fromHtml(wrapped);
		            textView.setText(setup);
		            textView.setMovementMethod(LinkMovementMethod.getInstance());
		            textView.setAutoLinkMask(15);
		            textView.setVisibility(View.VISIBLE);
	     		}
		     } else {
		         Resources res = textView.getResources();
		         // The %d format needs sourceId to be an integer type, or String.format throws.
		         String source = String.format("Unregistered Listing!\nFeatures are disabled for this listing.\nIf you own this business, <a href=\"https://listings.example/register/yp/advert?LID=%d\">click here</a> to register it so that customers can contact you.", phoneInfo.sourceId);
		         final Spanned wrapper = Html.fromHtml(source);
		         textView.setAutoLinkMask(0);
		         textView.setText(wrapper);
		         textView.setMovementMethod(LinkMovementMethod.getInstance());
		         textView.setAutoLinkMask(15);
		     }
        }
        this.adapter.fragment.scaleTextAndImages(this.itemView);
        this.itemView.requestLayout();
    }

	@Override
	public final void onClick(View view) {}

	/**
	 * Returning false leaves long presses unconsumed.
	 */
	@Override
	public final boolean onLongClick(View view) {return false;}
}

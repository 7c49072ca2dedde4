package app.core;

import android.content.DialogInterface;

import com.nortetec.elist.viewscreen.ViewActivity;

public final class ViewActionClickListener implements DialogInterface.OnClickListener {
    private ViewActivity activity;
    private int action;

    public ViewActionClickListener(ViewActivity viewActivity, int i) {
        this.activity = viewActivity;
        this.action = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Action 8 opens the contact page and 9 saves a contact; any other code does nothing. Both
        // use the listing at viewPager.listing in the pager adapter.
        switch (this.action) {
            case 8:
                ViewActivity.showContactPage(this.activity, this.activity.pagerAdapter.getListing(this.activity.viewPager.listing));
                return;
            case 9:
                ContactWriter.saveContact(this.activity, this.activity.pagerAdapter.getListing(this.activity.viewPager.listing));
                this.activity.onContactSelected(this.activity.viewPager.listing);
                return;
            default:
                return;
        }
    }
}

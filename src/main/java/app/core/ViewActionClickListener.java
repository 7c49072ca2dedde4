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
        // use the listing of the pager's current page.
        switch (this.action) {
            case 8:
                ViewActivity.showContactPage(this.activity, this.activity.pagerAdapter.getContact(this.activity.viewPager.getCurrentItem()));
                return;
            case 9:
                ContactWriter.saveContact(this.activity, this.activity.pagerAdapter.getContact(this.activity.viewPager.getCurrentItem()));
                this.activity.setResultIndex(this.activity.viewPager.getCurrentItem());
                return;
            default:
                return;
        }
    }
}

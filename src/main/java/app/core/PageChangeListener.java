/*
 * Reacts to ViewPager page selection in a ViewActivity by calling ViewActivity.showFavoritePage
 * and then ContactInfoFragment.sendResetBroadcast with that activity. The selected index is
 * ignored, and the scroll callbacks do nothing.
 */
package app.core;

import androidx.viewpager.widget.ViewPager;

import com.nortetec.elist.viewscreen.ViewActivity;

public final class PageChangeListener implements ViewPager.OnPageChangeListener {
    private ViewActivity activity;

    public PageChangeListener(ViewActivity viewActivity) {
        this.activity = viewActivity;
    }

    @Override
    public final void onPageSelected(int i) {
        ViewActivity.showFavoritePage(this.activity);
        ContactInfoFragment.sendResetBroadcast(this.activity);
    }

    @Override
    public final void onPageScrolled(int i, float f, int i2) {
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }
}

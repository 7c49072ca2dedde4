/*
 * Whenever a new page is selected in a pager, switches the activity to its details page and sends
 * the contact-info reset broadcast. Scrolling callbacks do nothing.
 */
package app.core;

import androidx.viewpager.widget.ViewPager;

import com.nortetec.elist.viewscreen.ViewActivity;

public final class ViewPageChangeListener implements ViewPager.OnPageChangeListener {
	private ViewActivity activity;
	
	public ViewPageChangeListener(ViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageSelected(int pos) {
		ViewActivity.showDetailsPage(activity);
		ContactInfoFragment.sendResetBroadcast(activity);
	}
	
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	
	@Override
	public final void onPageScrollStateChanged(int state) {
		
	}
}

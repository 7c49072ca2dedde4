/*
 * Base FragmentStatePagerAdapter that makes one page per MagazineIssue in its list and keeps a
 * MagazineSection for subclasses; the page count is the list size and titles come from each
 * issue's title.
 */
package app.core;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public abstract class AbstractPagerAdapter extends FragmentStatePagerAdapter implements PagerItems {
    protected MagazineSection info;
    public ArrayList<MagazineIssue> items = new ArrayList<>();

	abstract static class PageHolder extends Fragment {}
	
    public AbstractPagerAdapter(FragmentManager mgr, ArrayList<MagazineIssue> list, MagazineSection sectionInfo) {
        super(mgr);
        // The caller's list replaces the empty default list, so later changes to it change
        // getCount and the titles.
        this.items = list;
        this.info = sectionInfo;
    }

	@Override
    public final CharSequence getPageTitle(int position) {
		String title =  this.items.get(position).title;
		// A flags value above 1 adds a page suffix: flags 3 gives "Title (page 3)", while 0 or 1
		// leave the bare title.
		if (this.items.get(position).flags > 1)
			title += " (page " + this.items.get(position).flags + ")";
		return title;
    }

	/** The title strip's text for a page: its page title. */
	@Override
	public CharSequence titleAt(int position) {
		return getPageTitle(position);
	}

	@Override
    public final int getCount() {
        return this.items.size();
    }
}

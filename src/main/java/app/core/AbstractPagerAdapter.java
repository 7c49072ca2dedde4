package app.core;

import java.util.ArrayList;

/**
 * Pager adapter backed by the issue list passed in. The list is used as given, not copied.
 */
public abstract class AbstractPagerAdapter extends PagerAdapterBase {
    protected MagazineSection info;
    public ArrayList<MagazineIssue> items = new ArrayList<>();

	abstract static class PageHolder extends AppFragment {}
	
    public AbstractPagerAdapter(AdapterContext mgr, ArrayList<MagazineIssue> list, MagazineSection sectionInfo) {
        super(mgr);
        this.items = list;
        this.info = sectionInfo;
    }

	@Override
    public final CharSequence getPageTitle(int position) {
		String title =  this.items.get(position).title;
		// Flags above 1 are shown as a page number. For example, title "News" with flags 3 becomes
		// "News (page 3)".
		if (this.items.get(position).flags > 1)
			title += " (page " + this.items.get(position).flags + ")";
		return title;
    }

	@Override
    public final int getCount() {
        return this.items.size();
    }
}

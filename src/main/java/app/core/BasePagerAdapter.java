package app.core;

import android.util.SparseArray;
import android.view.ViewGroup;

import com.nortetec.elist.callerid.CallerIDBroadcastReceiver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Base of the view screen's pagers. Keeps the fragments that are currently instantiated, so the
 * screen can reach the page on show (getFragment). The listing accessors are answered by the
 * listing pagers; a pager of other pages answers null/-1.
 */
public abstract class BasePagerAdapter extends FragmentStatePagerAdapter implements PagerItems {
    private final SparseArray<Fragment> pages = new SparseArray<>();

    public BasePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /** The listing shown on the page at position. */
    public ContactHolder getContact(int position) {
        return null;
    }

    /** The listing id of the page at position. */
    public int getContactId(int position) {
        return -1;
    }

    /** The database the page's listing comes from. */
    public ContactFile getFileAt(int position) {
        return null;
    }

    /**
     * The title strip's text for a page: the listing's name (family name, first name and spouse,
     * "Tanner, Ruth & Moshe", as caller ID names it), else the page title.
     */
    @Override
    public CharSequence titleAt(int position) {
        ContactHolder contact = getContact(position);
        return contact != null && contact.title != null ? CallerIDBroadcastReceiver.formatContactName(contact) : getPageTitle(position);
    }

    /** The fragment instantiated for position, or null when that page is not alive. */
    public final Fragment getFragment(int position) {
        return pages.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        pages.put(position, (Fragment) item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        pages.remove(position);
        super.destroyItem(container, position, object);
    }
}

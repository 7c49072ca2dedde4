/*
 * Maps pager pages to contacts in a ContactsSortable and builds a new ContactInfoFragment for each
 * page. An optional index list renumbers the pages; without it, page numbers are contact positions
 * directly.
 */
package app.core;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

public final class ContactPagerAdapter extends BasePagerAdapter {
    private int count;
    /**
     * When present, page i shows the contact at positions.get(i), and the page count is the list
     * size.
     */
    private ArrayList<Integer> positions;
    private ContactsSortable data;

    @Override
    public final Fragment getItem(int position) {
        return ContactInfoFragment.newInstance2(this.data.getContact(this.mapPosition(position)));
    }

    public ContactPagerAdapter(FragmentManager context, ContactsSortable s, ArrayList<Integer> p) {
        super(context);
        this.data = s;
        this.positions = p;
        this.count = 0;
        // With no index list, every contact in the source gets a page, in source order.
        if (p == null) {
            this.count = s.count;
        } else {
            this.count = p.size();
        }


    }

    @Override
    public final int getCount() {
        return this.count;
    }

    @Override
    public final ContactHolder getContact(int position) {
        return this.data.getContact(this.mapPosition(position));
    }

    /**
     * Returns the same file for every position.
     */
    @Override
    public final ContactFile getFileAt(int position) {
        return this.data.db;
    }

    @Override
    public final int getContactId(int position) {
        return this.data.getContact(this.mapPosition(position)).sourceId;
    }

    /**
     * Example: with positions [4, 9], page 1 maps to contact 9; a page at or past the list's size
     * is returned unchanged.
     */
    public final int mapPosition(int position) {
        if (this.positions != null && this.positions.size() > position) {
            position = (this.positions.get(position)).intValue();
            return position;
        } else {
            return position;
        }
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        Object result = super.instantiateItem(container, position);
        return result;
    }
}

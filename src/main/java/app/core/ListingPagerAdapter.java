package app.core;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

/**
 * Pages contact detail fragments for either a list of contacts or a single contact.
 */
public final class ListingPagerAdapter extends BasePagerAdapter
{
    private ArrayList<ContactHolder> items;
    private int count;
    private ContactFile entry;

    public ListingPagerAdapter(FragmentManager adaptercontext, Object obj)
    {
        super(adaptercontext);
        // Any other argument type leaves items null and the count at 0.
        count = 0;
        if (obj instanceof ArrayList)
        {
            items = (ArrayList<ContactHolder>)obj;
            count = items.size();
        } else
        if (obj instanceof ContactHolder)
        {
            ContactHolder contact = (ContactHolder)obj;
            ArrayList<ContactHolder> list = new ArrayList<>();
            list.add(contact);
            items = list;
            count = items.size();
            DatabaseCache helper = DatabaseCache.getInstance3();
            // Builds the shared loader on first use and clears currentDb at the same time.
            // getEntry repeats this step.
            if (helper.store == null)
            {
                helper.currentDb = null;
                helper.store = new ContactDatabase(helper.appContext);
            }
            // Only the single-contact path sets entry. The list path leaves it null.
            entry = helper.store.getDatabase(contact.name);
        }
    }

    @Override
    public final Fragment getItem(int i)
    {
        return ContactInfoFragment.newInstance2(items.get(i));
    }

    @Override
    public final int getCount()
    {
        return count;
    }

    @Override
    public final ContactHolder getContact(int i)
    {
        return items.get(i);
    }

    @Override
    public final int getContactId(int i)
    {
        // The page id is the contact's sourceId.
        return items.get(i).sourceId;
    }

    @Override
    public final ContactFile getFileAt(int i)
    {
        DatabaseCache multidatabasehelper = DatabaseCache.getInstance3();
        if (multidatabasehelper.store == null)
        {
            multidatabasehelper.currentDb = null;
            multidatabasehelper.store = new ContactDatabase(multidatabasehelper.appContext);
        }
        ContactDatabase categoryloader = multidatabasehelper.store;
        int index = categoryloader.indexOf(items.get(i).name);
        // A name the loader does not know returns null instead of indexing entries.
        if (index < 0)
        {
            return null;
        } else
        {
            return categoryloader.entries[index].extra;
        }
    }

    @Override
    public final void destroyItem(ViewGroup viewgroup, int i, Object obj)
    {
        super.destroyItem(viewgroup, i, obj);
    }

    @Override
    public final Object instantiateItem(ViewGroup viewgroup, int i)
    {
        return super.instantiateItem(viewgroup, i);
    }
}

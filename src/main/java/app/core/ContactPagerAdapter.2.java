package app.core;

import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages contact detail fragments for either a list of contacts or a single contact.
 */
public final class ContactPagerAdapter extends BasePagerAdapter
{
    private ArrayList<PhoneContact> items;
    private int count;
    private ContactFile entry;

    public ContactPagerAdapter(AdapterContext adaptercontext, Object obj)
    {
        super(adaptercontext);
        // Any other argument type leaves items null and the count at 0.
        count = 0;
        if (obj instanceof ArrayList)
        {
            items = (ArrayList<PhoneContact>)obj;
            count = items.size();
        } else
        if (obj instanceof PhoneContact)
        {
            PhoneContact contact = (PhoneContact)obj;
            ArrayList<PhoneContact> list = new ArrayList<>();
            list.add(contact);
            items = list;
            count = items.size();
            MultiDatabaseHelper helper = MultiDatabaseHelper.getInstance3();
            // Builds the shared loader on first use and clears currentDb at the same time.
            // getEntry repeats this step.
            if (helper.iterator == null)
            {
                helper.currentDb = null;
                helper.iterator = new CategoryLoader(helper.appContext);
            }
            // Only the single-contact path sets entry. The list path leaves it null.
            entry = helper.iterator.lookup(contact.name);
        }
    }

    @Override
    public final AppFragment getFragment(int i)
    {
        return ContactInfoFragment.newInstance2(items.get(i));
    }

    @Override
    public final int getCount()
    {
        return count;
    }

    @Override
    public final PhoneContact getItemAt(int i)
    {
        return items.get(i);
    }

    @Override
    public final int getItemId(int i)
    {
        // The page id is the contact's sourceId.
        return items.get(i).sourceId;
    }

    @Override
    public final ContactFile getEntry(int i)
    {
        MultiDatabaseHelper multidatabasehelper = MultiDatabaseHelper.getInstance3();
        if (multidatabasehelper.iterator == null)
        {
            multidatabasehelper.currentDb = null;
            multidatabasehelper.iterator = new CategoryLoader(multidatabasehelper.appContext);
        }
        CategoryLoader categoryloader = multidatabasehelper.iterator;
        int index = categoryloader.indexOf(items.get(i).name);
        // A name the loader does not know returns null instead of indexing entries.
        if (index < 0)
        {
            return null;
        } else
        {
            return categoryloader.entries[index].file;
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

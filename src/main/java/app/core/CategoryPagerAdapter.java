/*
 * Pager adapter backed by two parallel lists that other code in the package fills: the fragment at
 * each index is that page, and the title at the same index labels it.
 */
package app.core;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

public final class CategoryPagerAdapter extends BasePagerAdapter
{
    public CategoryPagerAdapter(FragmentManager context) { super(context); }

    /**
     * The page count comes from this list alone, so titles must hold at least as many entries or
     * getPageTitle throws IndexOutOfBoundsException.
     */
    final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    final ArrayList<CharSequence> titles = new ArrayList<CharSequence>();

    @Override
    public final Fragment getItem(int index) { return fragments.get(index); }

    @Override
    public final int getCount() { return fragments.size(); }

    @Override
    public final CharSequence getPageTitle(int index) { return titles.get(index); }
}

package app.core;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the magazine screen: one fragment per section, with the section's name as its tab
 * title.
 */
final class SectionsPagerAdapter extends FragmentPagerAdapter {
    final ArrayList<Fragment> fragments = new ArrayList<>();
    final ArrayList<String> titles = new ArrayList<>();

    SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}

package app.core;

import android.graphics.drawable.LayerDrawable;
import android.widget.Button;

/**
 * Per-section callback that adds its counter to the fragment total and shows it on the home footer
 * badge. Counters are stored once every section has reported.
 */
final class CounterUpdater extends UpdateCallback
{

    private HomeFragment          fragment;
    private MagazineSection           source;
    private BaseActivity2         host;
    private MagazineHeaderLoader entries;
    private String                     key;


    CounterUpdater(HomeFragment owner, String source, MagazineSection panel, BaseActivity2 parent, MagazineHeaderLoader leader)
    {
        fragment = owner;
        key      = source;
        this.source   = panel;
        host   = parent;
        entries  = leader;
    }


    @Override
    public final void update()
    {
        // Skips a detached fragment, since the badge needs its context and activity.
        if (fragment.getContext() == null)
            return;

        int    delta      = HomeFragment.getSectionPreference(fragment, key);
        int        sectionType = this.source.spec.type;
        boolean readHere   = HomeFragment.isSectionEnabled(fragment, sectionType);
        // The counter counts only while new items of this section type are displayed. A negative value is replaced by
        // a recount from the section for the current database.
        int    count      = (readHere ? delta : 0);

        if (count < 0)
            count = this.source.saveSectionCount(host, DatabaseCache.getInstance2(host).getDbName());

        fragment.sectionIndex += count;

        // update count in bottom bar
        Button menuButton = (Button) fragment.getActivity().findViewById(R.id.footer_home);
        LayerDrawable drawable = (LayerDrawable) menuButton.getCompoundDrawables()[1];
        // The badge shows this section's count, not the running total in sectionIndex.
        BadgeDrawable.setCount(fragment.getContext(), drawable, R.drawable.badge_count_background, count);

        // store and reset once every section has reported
        if (++fragment.loadCount >= this.entries.magazineSections.size())
        {
            HomeFragment.resetLoadCount(fragment);
            fragment.sectionIndex = 0;
        }
    }


}

/*
 * Shows the magazine sections of one section type as swipeable FilterView pages, with the tabs in
 * the activity's app bar bound to the pager. onCreate reads the arguments packed by newInstance
 * and takes a reference on the shared EventTracker. onCreateView then builds one page per section,
 * picks the first tab and takes the scroll behavior off the pager, which onDetach puts back. The
 * tab callbacks share the tabChangePending flag: onTabUnselected sets it, and the next
 * onTabSelected saves the position to preferences, logs an event and clears it.
 */
package app.core;

import androidx.viewpager.widget.ViewPager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.nortetec.elist.magazine.MagazineMainActivity;

import java.util.ArrayList;

/**
 * Listview pager fragment, that contains title tabs, page indicator and listview
 */
public class ListViewTabPagerFragment extends ClickableFragment
    implements TabLayout.OnTabSelectedListener
{
    /**
     * Preferences file and key prefix for the last opened tab; the section type is appended, so
     * each type keeps its own position.
     */
    private static final String PREFS_NAME = "magazine_prefs";
    private static final String LAST_OPEN_SECTION = "last_opened_tab_section_";

    private static String FRAGMENT_TAG = "ListViewFragment";
    private SectionsPagerAdapter sectionsAdapter;
    private AppBarLayout appBarLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private int sectionType;
    private String sectionName;
    private CoordinatorLayout.Behavior scrollBehavior;
    private EventTracker tracker;
    private boolean tabChangePending;
    private int selectedTab;
    private int smartlistId;
    private int smartpagesId;

    /**
     * For example, buildTag(3, "News") gives "ListViewFragment_News_3".
     */
    public static String buildTag(int sectionType, String defSection) {
        return String.format("%s_%s_%d", FRAGMENT_TAG, defSection, sectionType);
    }

    /**
     * The parameters go into the argument bundle that onCreate reads back, so they survive the
     * fragment being recreated.
     */
    public static ListViewTabPagerFragment newInstance(int sectionType,
                                                String sectionName, int smartlistId, int smartpagesId)
    {
        ListViewTabPagerFragment fragment = new ListViewTabPagerFragment();
        Bundle args = new Bundle();
        args.putString("argSectionName", sectionName);
        args.putInt("argSectionType", sectionType);
        args.putInt("argSmartlistId", smartlistId);
        args.putInt("argSmartpagesId", smartpagesId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Saves the selected ids of the current page's section through the status helper, empties the
     * set, and always returns false. The size check skips this when selectedTab has no page yet.
     */
    @Override
    public final boolean isDismissible() {
        if(sectionsAdapter.fragments.size() > selectedTab) {
            FilterView fragment = (FilterView)sectionsAdapter.fragments.get(selectedTab);
            if(fragment.magazine != null) {
                MagazineSection section = fragment.magazine;
                for(int id : section.selectedIds)
                    SmartListApp.getStatusHelper().saveSmartPage(id);
                section.selectedIds.clear();
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the openCount increment made in onCreate.
        tracker.release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The tab layout belongs to the activity and outlives this view, so the listener is
        // removed and the flag cleared to keep later tab events away from a fragment with no
        // pager.
        tabChangePending = false;
        tabLayout.removeOnTabSelectedListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nothing to restore if onCreateView never saved a behavior or it was already restored.
        if(scrollBehavior == null)
            return;
        FrameLayout layout = (FrameLayout) getActivity().
            findViewById(R.id.framework_frame);
        CoordinatorLayout.LayoutParams params =
            (CoordinatorLayout.LayoutParams)layout.getLayoutParams();
        // Clearing the field after applying the saved behavior stops a second restore.
        params.setBehavior(scrollBehavior);
        layout.setLayoutParams(params);
        layout.requestLayout();
        scrollBehavior = null;
    }

    /*
     1. Constructor
     2. onAttach()
     3. onCreate()
     4. onCreateView()
     5. onViewCreated()
     6. onActivityCreated()
     7. onViewStateRestored()
     8. 9. onStart() and onResume()
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.sectionType = bundle.getInt("argSectionType");
            this.sectionName = bundle.getString("argSectionName");
            // Missing ids default to -1, the same value onCreateView gives pages that should not
            // open a smart page.
            this.smartlistId = bundle.getInt("argSmartlistId", -1);
            this.smartpagesId = bundle.getInt("argSmartpagesId", -1);
        }
        this.tracker = SmartListApp.getLifecycleHelper();
        Context context = getContext();
        // The database helper is created by the first reference only.
        if (tracker.openCount == 0)
            tracker.dbHelper = new GeoCacheDatabase(context);
        // The count goes up after the check, so later fragments see a non-zero count and reuse the
        // helper.
        tracker.openCount++;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_list_view, container, false);
        Activity bar = getActivity();
        bar.setTitle(MagazineMainActivity.locationName);

        viewPager = (ViewPager) rootView.findViewById(R.id.container);
        appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appbar);
        // The tabs are looked up in the activity's app bar, not in this fragment's layout.
        tabLayout = (TabLayout) appBarLayout.findViewById(R.id.tabs);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);

        // Create the adapter that will return a fragment.
        ViewPager host = viewPager;
        sectionsAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        Context context = getContext();
        // The header loader is a lazily created singleton built on the application context.
        if(MagazineHeaderLoader.instance == null && context != null)
            MagazineHeaderLoader.instance = new MagazineHeaderLoader(context.getApplicationContext());
        ArrayList<MagazineSection> sections =
            MagazineHeaderLoader.instance.getSections(sectionType);
        for (int idx = 0; idx < sections.size(); idx++) {
            MagazineSection section = sections.get(idx);
            String parent = section.spec != null ? section.spec.name : "";
            // Only a section whose parent name matches sectionName, ignoring case, receives
            // smartpagesId; with sectionName "news" a section named "News" gets it and every other
            // page gets -1.
            FilterView fragment = FilterView.newInstance(section,
                smartlistId,
                parent.equalsIgnoreCase(sectionName) ? smartpagesId:-1);
            String title = sections.get(idx).spec.name;
            sectionsAdapter.fragments.add(fragment);
            sectionsAdapter.titles.add(title);
        }
        host.setAdapter(sectionsAdapter);
        // Tabs are hidden when there are fewer than two sections.
        if(tabLayout != null && sections.size() < 2)
            tabLayout.setVisibility(View.GONE);

        // Take the scrolling behavior off the pager; onDetach() restores it.
        CoordinatorLayout.LayoutParams vpParams =
                (CoordinatorLayout.LayoutParams) viewPager.getLayoutParams();
        // Saving the behavior before clearing it is what lets onDetach put it back.
        scrollBehavior = vpParams.getBehavior();
        vpParams.setBehavior(null);
        viewPager.setLayoutParams(vpParams);
        viewPager.requestLayout();

        // getTabAt returns null for a position outside the tab range, such as a stale saved index;
        // the null check skips selection then.
        TabLayout.Tab tab = tabLayout.getTabAt(findTabPosition(sectionType, sectionName));
        if(tab != null) {
            tab.select();
            // At position 0 the tab is already current, so no tab is unselected, tabChangePending
            // stays false and onTabSelected logs nothing; the event is logged here instead. For
            // another position, tab 0 is unselected first, so onTabSelected saves and logs the
            // choice.
            if(findTabPosition(sectionType, sectionName) == 0)
                tracker.logEvent(null, EventTracker.eventName(MagazineSectionSpec.sectionTypeName(sectionType), tab.getText().toString()));
        }

        return rootView;
    }

    /**
     * With a section name, returns the index of the first spec whose name matches exactly
     * (case-sensitive, unlike the page loop in onCreateView), or 0 when none matches. Without a
     * name, returns the tab saved for this section type, 0 if none was saved.
     */
    private int findTabPosition(int sectionType, String sectionName) {
        if(sectionName != null) {
            Context context = getContext();
            if(MagazineHeaderLoader.instance == null && context != null)
                MagazineHeaderLoader.instance = new MagazineHeaderLoader(context.getApplicationContext());
            for(MagazineSection section:
                MagazineHeaderLoader.instance.getSections(sectionType))
            {
                if(section.spec.name.equals(sectionName))
                    return section.spec.index;
            }
            return 0;
        }
        SharedPreferences prefs =
                getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // For sectionType 3 this reads the key "last_opened_tab_section_3".
        return prefs.getInt(LAST_OPEN_SECTION + sectionType, 0);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Kept so isDismissible can pick the current page.
        selectedTab = tab.getPosition();
        viewPager.setCurrentItem(selectedTab);
        // Only a change that followed onTabUnselected is saved and logged; getActivity() is null
        // once the fragment is detached.
        if(tabChangePending && getActivity() != null) {
            SharedPreferences prefs = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // The pager was just moved to selectedTab, so the saved item equals the tab position.
            editor.putInt(LAST_OPEN_SECTION + sectionType,
                viewPager.getCurrentItem());
            editor.commit();
            tabChangePending = false;
            tracker.logEvent(null, EventTracker.eventName(MagazineSectionSpec.sectionTypeName(sectionType), tab.getText().toString()));
        }
    }

    @Override
    public void onTabReselected(final TabLayout.Tab tab) {}

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        tabChangePending = true;
    }
}

/*
 * Shows a magazine section's items in a grid, with a sliding filter panel, a collapsed filter
 * strip and a search box. onCreate reads the section from the arguments and records when it was
 * opened. It then either opens the details page for a given item id or starts loading items.
 * onCreateView builds the grid and both filter lists and restores the scroll position. Scroll
 * state passes through the activity's tabListener: onSaveInstanceState writes it, and onCreateView
 * reads it once and clears it. Each place that resets the grid's items uses searchMatches while a
 * search is active and filteredItems otherwise.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.tabs.TabLayout;
import com.nortetec.elist.magazine.MagazineMainActivity;

import o.DividerDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilterView extends ClickableFragment implements View.OnClickListener {

    /**
     * Snapshot of the grid's layout-manager state plus the range of positions that were on screen;
     * the constructor must read fields in the same order writeToParcel writes them: layoutState,
     * first position, last position.
     */
    public static class FilterViewHolder implements Parcelable {

        public static final Creator<FilterViewHolder> CREATOR = new ParcelCreator();

        Parcelable layoutState;
        /**
         * onCreateView reuses layoutState only when the item to show lies between these two
         * positions.
         */
        int firstVisiblePosition;
        int lastVisiblePosition;

        public FilterViewHolder() {
        }

        protected FilterViewHolder(Parcel in) {
            this.layoutState = in.readParcelable(Parcelable.class.getClassLoader());
            this.firstVisiblePosition = in.readInt();
            this.lastVisiblePosition = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.layoutState, flags);
            dest.writeInt(this.firstVisiblePosition);
            dest.writeInt(this.lastVisiblePosition);
        }

    }

    /**
     * The recyclers are looked up lazily by the fill methods and nulled in onDestroyView, while
     * both adapters are kept so their filter selections outlive the view.
     */
    private FilterStripAdapter collapsedFilterAdapter;
    private RecyclerView filterRecyclerView;
    private FilterAdapter filterAdapter;
    private RecyclerView collapsedFilterRecyclerView;

    /**
     * Section shown here, taken from the arguments in onCreate; the filter, search and
     * display-tracking code all read and change its item lists, query and id sets.
     */
    public MagazineSection magazine;

    /**
     * Grid adapter whose items field is pointed at filteredItems or searchMatches by the fill
     * methods and applySearchQuery.
     */
    ItemListAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Set only once onCreateOptionsMenu has run, so onCreateView can update its visibility when
     * the view is rebuilt.
     */
    MenuItem filterMenuItem;

    /**
     * A non-negative smartpagesId makes onCreate open that item's details directly; pass -1 to
     * show the list.
     */
    public static FilterView newInstance(MagazineSection mag, int smartlistId, int smartpagesId) {
        FilterView view = new FilterView();
        Bundle args = new Bundle();
        args.putParcelable("argMagazine", mag);
        args.putInt("argSmartlistId", smartlistId);
        args.putInt("argSmartpagesId", smartpagesId);
        view.setArguments(args);
        return view;
    }

    public FilterView() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 means no item to open directly, and it stays -1 when there are no arguments or the
        // key is absent.
        int smartPagesId = -1;

        Bundle args = getArguments();
        if (args != null) {
            magazine = args.getParcelable("argMagazine");
            smartPagesId = args.getInt("argSmartpagesId", -1);
        }
        // With neither a section nor an item id there is nothing to show, so setup stops after the
        // toast.
        if (magazine == null && smartPagesId < 0) {
            Toast.makeText(getContext(), getString(R.string.no_items_available), Toast.LENGTH_SHORT).show();
            return;
        }

        SharedPreferences prefs = getContext().getSharedPreferences("magazine_prefs", Context.MODE_PRIVATE);
        // Stores the open time keyed by location code plus section name and resets the stored
        // section index to -1; commit writes synchronously before the code goes on.
        prefs.edit().putLong("last_time_opened_" + MagazineMainActivity.locationCode + (magazine.spec != null ? magazine.spec.name : ""), System.currentTimeMillis()).putInt("PREF_SECTION_" + magazine.spec.name, -1).commit();

        FeatureFlags.sendScreenView(getContext(), magazine.spec.name);

        // A non-negative id jumps straight to that item: defaultOrder is reset to 0, and only if
        // selectItem succeeds does the details fragment replace lytContent. Otherwise items are
        // loaded only when the section has none yet.
        if (smartPagesId >= 0) {
            magazine.defaultOrder = 0;
            if (magazine.selectItem(getActivity(), smartPagesId)) {
                DetailsFragment startFragment = createContentFragment();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.lytContent, startFragment, DetailsFragment.getFragmentTag()).commit();

                // The keyboard is hidden through the focused view's window token, so nothing is
                // done when no view has focus.
                View currentFocus = getActivity().getCurrentFocus();
                if (currentFocus != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
        } else if (magazine.items == null || magazine.items.isEmpty()) {
            magazine.load(getContext(), (BaseActivity2) getActivity(), true, true, new SortMenuUpdater(FilterView.this));
        }

        Resources res = getContext().getResources();
        int maxWidth = 0;
        int defaultHeight = 0;
        // Each of the types 1, 2 and 3 picks its own width and height dimensions; any other type
        // leaves both at 0, and the loader thread is started with those zeros.
        switch (magazine.spec.type) {
            case 1:
                maxWidth = res.getDimensionPixelSize(R.dimen.thumbnail_maxwidth_default);
                defaultHeight = res.getDimensionPixelSize(R.dimen.thumbnail_default_height);
                break;
            case 2:
                maxWidth = res.getDimensionPixelSize(R.dimen.posting_maxwidth_default);
                defaultHeight = res.getDimensionPixelSize(R.dimen.posting_default_height);
                break;
            case 3:
                maxWidth = res.getDimensionPixelSize(R.dimen.preview_maxwidth);
                defaultHeight = res.getDimensionPixelSize(R.dimen.preview_height);
                break;
        }
        ThumbnailLoaderThread workerThread = new ThumbnailLoaderThread(FilterView.this, defaultHeight, maxWidth);
        workerThread.start();

        // Without this call the fragment's onCreateOptionsMenu is never invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The DelegatingRunnable is posted to the current thread's looper each time the
            // fragment becomes visible, so it runs after this call has returned.
            new Handler().post(new DelegatingRunnable(FilterView.this));
        }
    }

    /**
     * Maps type 1 to the results page, 2 to ad details and 3 to the magazine page. For any other
     * type, or when building the fragment throws, it shows a toast, finishes the activity and
     * returns null.
     */
    private DetailsFragment createContentFragment() {
        try {
            switch (magazine.spec.type) {
                case 1:
                    return DetailsFragment.newInstance3(ResultsFragment.class, magazine);
                case 2:
                    return DetailsFragment.newInstance3(AdDetailsFragment.class, magazine);
                case 3:
                    return DetailsFragment.newInstance3(MagazineFragment.class, magazine);
            }
        } catch (Exception e) {
        }

        Toast.makeText(getContext(), getString(R.string.no_items_available), Toast.LENGTH_SHORT).show();
        getActivity().finish();

        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_filter, container, false);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.filter_tablayout);
        TabSelectedListener tabSelectedListener = new TabSelectedListener(FilterView.this);
        // The listener is attached before tab 0 is selected.
        tabLayout.setOnTabSelectedListener(tabSelectedListener);

        TabLayout.Tab tab = tabLayout.getTabAt(0);
        tab.select();

        // All of these views route to onClick, which decides by view id what a click does.
        view.findViewById(R.id.clear_button).setOnClickListener(FilterView.this);
        view.findViewById(R.id.tab_placeholder).setOnClickListener(FilterView.this);
        view.findViewById(R.id.tab_filters).setOnClickListener(FilterView.this);
        view.findViewById(R.id.tab_items_container).setOnClickListener(FilterView.this);
        view.findViewById(R.id.tab_filters_container).setOnClickListener(FilterView.this);
        view.findViewById(R.id.tab_items).setOnClickListener(FilterView.this);

        View shadow = view.findViewById(R.id.shadow);
        // Elevation exists only from API 21, so older devices get no shadow from these views.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((View)shadow.getParent()).setElevation(8.0f);
        }
        shadow = view.findViewById(R.id.drop_shadow);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            shadow.setElevation(8.0f);
        }

        MagazineMainActivity activity = (MagazineMainActivity) getActivity();
        recyclerView = (RecyclerView) view.findViewById(R.id.items);
        // A one-column grid: onSaveInstanceState casts the layout manager to GridLayoutManager and
        // markDisplayedItems casts it to LinearLayoutManager, and a GridLayoutManager satisfies
        // both casts.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        recyclerView.setHasFixedSize(magazine.spec.type == 1);
        if (magazine.spec.type == 2 || magazine.spec.type == 3) {
            recyclerView.addItemDecoration(new DividerDecoration(activity));
        }
        recyclerView.addOnScrollListener(new FilterScrollListener(FilterView.this));
        FilterClickListener callback = null;
        // Item clicks are handled only for the three known types; otherwise the adapter gets a
        // null callback.
        if (magazine.spec.type == 1 || magazine.spec.type == 2 || magazine.spec.type == 3) {
            callback = new FilterClickListener(FilterView.this);
        }
        // While a search is active, the grid shows the search results (magazine.searchMatches); otherwise
        // it shows the filtered items. The same choice is repeated wherever the adapter's items
        // are reset.
        adapter = new ItemListAdapter(getContext(), magazine.searchMatches == null ? magazine.filteredItems : magazine.searchMatches, magazine, callback);
        recyclerView.setAdapter(adapter);

        // tabIndex is the item to show. The saved offset is used only when that item was inside
        // the saved visible range. Example: saved range 10..18 with index 12 restores the exact
        // offset, while index 25 scrolls to position 25.
        int index = activity.tabIndex;
        FilterViewHolder holder = activity.tabListener;
        if (holder == null || holder.layoutState == null || index < holder.firstVisiblePosition || index > holder.lastVisiblePosition) {
            recyclerView.scrollToPosition(index);   // scroll to the item to be displayed
        } else {
            // restore the saved scroll position
            recyclerView.getLayoutManager().onRestoreInstanceState(holder.layoutState);
        }

        // Cleared so that a saved state is applied at most once.
        activity.tabListener = null;

        SlidingPaneLayout panelContainer = (SlidingPaneLayout) view.findViewById(R.id.panel_container);
        // A transparent fade colour keeps the content under the sliding panel from being tinted.
        panelContainer.setSliderFadeColor(getContext().getResources().getColor(android.R.color.transparent));
        panelContainer.setPanelSlideListener(new FilterSheetListener(FilterView.this, panelContainer));
        panelContainer.isShown();

        // Types 1 and 3 get a zero left margin on the grid and no arrow.
        if (magazine.spec.type == 1 || magazine.spec.type == 3) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            layoutParams.setMargins(0, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
            view.requestLayout();

            View arrow = panelContainer.findViewById(R.id.arrow_container);
            arrow.setVisibility(View.GONE);
        }

        // Both filter lists are built now, and each call also points the grid adapter back at the
        // current list.
        fillCollapsedFilterList2(view);
        fillFilterList2(view);

        if (filterMenuItem != null) {
            Collections.sort(new ArrayList(magazine.visibleFilters));
            List filters = new ArrayList(magazine.visibleFilters);
            Collections.sort(filters);
            filterMenuItem.setVisible(!filters.isEmpty());
        }
        return view;
    }

    /**
     * Use to null references to views
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView = null;
        filterRecyclerView = null;
        collapsedFilterRecyclerView = null;
    }

    /**
     * For every fully visible position that exists in the shown list, adds the item id to
     * selectedIds unless it is already there or has a smart page, and logs one "display" action
     * per id, guarded by excludedIds. Does nothing while the fragment is hidden or has no view.
     * Example: visible range 3..5 with a shown list of 4 items handles only position 3.
     */
    public final void markDisplayedItems() {
        boolean fragmentVisible = getUserVisibleHint();
        if (fragmentVisible && recyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // use completely vs. partially visible elements?
            int start = layoutManager.findFirstCompletelyVisibleItemPosition();
            int end = layoutManager.findLastCompletelyVisibleItemPosition();

            // No completely visible item yields -1, which skips the loop.
            if (start >= 0) {
                List<MagazineIssue> shown = magazine.searchMatches == null ? magazine.filteredItems : magazine.searchMatches;
                for (int position = start; position <= end; ++position) {
                    // Positions beyond the shown list are skipped.
                    if (shown.size() > position) {
                        MagazineIssue item = shown.get(position);
                        int id = item.id;
                        if (!magazine.selectedIds.contains(id) && !SmartListApp.getStatusHelper().hasSmartPage(id)) {
                            magazine.selectedIds.add(id);
                        }
                        if (!magazine.excludedIds.contains(id)) {
                            ((MagazineMainActivity) getActivity()).tracker.logAction(item, "display");
                            magazine.excludedIds.add(id);
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.magazine_landing_menu, menu);

        MenuItem removeAdsMenuItem = menu.findItem(R.id.action_remove_ads);
        removeAdsMenuItem.setVisible(false);

        // show the filter item only if there are filters
        filterMenuItem = menu.findItem(R.id.action_filter);
        Collections.sort(new ArrayList(magazine.visibleFilters));
        List filters = new ArrayList(magazine.visibleFilters);
        Collections.sort(filters);
        filterMenuItem.setVisible(!filters.isEmpty());

        MenuItem submitClassified = menu.findItem(R.id.action_submit_classified);
        // Submitting a classified is offered only in type 2 sections.
        if (magazine.spec.type != 2) {
            submitClassified.setVisible(false);
        }

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = searchItem == null ? null : (SearchView) searchItem.getActionView();
        if (searchView != null) {
            // A stored query is put back into the search box and the box is expanded, so the
            // active search stays visible.
            if (!TextUtils.isEmpty(magazine.searchQuery)) {
                searchView.setQuery(magazine.searchQuery, false);
                searchView.setIconified(false);
            }

            searchView.setOnQueryTextListener(new SearchQueryListener(FilterView.this));    // filter on view
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            // Returns true even when there are no filters; the only visible effect here is the
            // toast for that case.
            case R.id.action_filter: {
                Collections.sort(new ArrayList(magazine.visibleFilters));
                List filters = new ArrayList(magazine.visibleFilters);
                Collections.sort(filters);
                if (filters.isEmpty()) {
                    Toast.makeText(getContext(), "No filters available.", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
            case R.id.action_submit_classified:
                // The event is sent before the submit screen starts, with an empty label when the
                // section has no spec.
                FeatureFlags.sendEvent(getContext(), "Submit Classified", "Initiated", magazine.spec != null ? magazine.spec.name : "");
                startActivity(new Intent(getContext(), ClassifiedSubmitActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // save scroll index and position
        MagazineMainActivity activity = (MagazineMainActivity) getActivity();
        // Scroll state is kept on the activity rather than in outState; it is skipped after
        // onDestroyView because recyclerView is null then.
        if (activity != null && recyclerView != null) {
            FilterViewHolder holder = new FilterViewHolder();
            holder.layoutState = recyclerView.getLayoutManager().onSaveInstanceState();
            holder.firstVisiblePosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            holder.lastVisiblePosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            activity.tabListener = holder;
        }

        super.onSaveInstanceState(outState);
    }

    /*
    Listener for view click events
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clears the selection in every filter group and redraws the filter list; this assumes
            // fillFilterList2 has already created filterAdapter.
            case R.id.clear_button:
                FilterAdapter filterAdapter = this.filterAdapter;
                for (FilterBase filterGroup : filterAdapter.groups) {
                    ((FilterAdapter.FilterGroup) filterGroup).resetSelection();
                }
                filterAdapter.notifyDataSetChanged();
                return;
            // Every tab view and the apply button toggle the panel with action 0, while
            // tab_placeholder consumes the click and does nothing.
            case R.id.tab_items:
            case R.id.tab_items_container:
            case R.id.tab_filters:
            case R.id.tab_filters_container:
            case R.id.applyButton:
                toggleFilterView(0, getView());
                break;
            case R.id.tab_placeholder:
                return;
            default:
                break;
        }
    }

    // action 0 toggles the filter panel, 2 collapses it, any other value expands it
    final void toggleFilterView(int action, View view) {
        if (view != null) {
            Collections.sort(new ArrayList(magazine.visibleFilters));
            List filters = new ArrayList(magazine.visibleFilters);
            Collections.sort(filters);
            // With no visible filters the panel never opens or closes.
            if (!filters.isEmpty()) {
                MagazineSection magazine = this.magazine;
                ArrayList sortedFilters = new ArrayList(this.magazine.visibleFilters);
                Collections.sort(sortedFilters);
                String str = (this.magazine.spec != null ? magazine.spec.name : "") + " toggleFilterView, action=" + action +
                        ", getFilterParentArray()=" + sortedFilters;
                SlidingPaneLayout sliding = (SlidingPaneLayout) view.findViewById(R.id.panel_container);
                // Filters are applied on every toggle, before the pane moves, so the grid matches
                // the current selection either way.
                magazine.applyFilters(getContext(), this);
                boolean isOpen = sliding.isOpen();

                // Example: action 0 with the pane open becomes 2 and closes it; with the pane
                // closed it becomes 1 and opens it.
                if (action == 0) {
                    action = isOpen ? 2 : 1;
                }
                // Closing rebuilds the collapsed strip, hides the overlay, closes the pane and
                // records any newly visible items as displayed.
                if (action == 2) {
                    fillCollapsedFilterList2(getView());
                    FeatureFlags.sendEvent(getContext(), magazine.spec != null ? magazine.spec.name : "", "Filter Applied", null);
                    View overlay = sliding.findViewById(R.id.overlay);
                    overlay.setVisibility(View.GONE);
                    sliding.closePane();
                    markDisplayedItems();
                } else {
                    // Opening rebuilds the full filter list and shows the overlay over the grid.
                    fillFilterList2(getView());

                    View overlay = sliding.findViewById(R.id.overlay);
                    overlay.setVisibility(View.VISIBLE);
                    sliding.openPane();
                    // increase the list's left margin
                    SlidingPaneLayout.LayoutParams layoutParams = (SlidingPaneLayout.LayoutParams) recyclerView.getLayoutParams();
                    layoutParams.setMargins(layoutParams.leftMargin + 3, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
                    recyclerView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * Generate a list of filters to show on the drawer
     */
    private void fillFilterList2(View view) {
        ArrayList sortedFilters = new ArrayList(this.magazine.visibleFilters);
        Collections.sort(sortedFilters);
        String str = (this.magazine.spec != null ? this.magazine.spec.name : "") + " fillFilterList(), getFilterParentArray()=" +
                sortedFilters + ", view=" + (view == null ? "null" : "not null");
        // Nothing is built without a view.
        if (view == null) {
            return;
        }

        // The recycler is looked up once and reused until onDestroyView clears it.
        if (filterRecyclerView == null) {
            filterRecyclerView = (RecyclerView) view.findViewById(R.id.filter_section);
            filterRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            filterRecyclerView.setHasFixedSize(true);
            SlidingPaneLayout sliding = (SlidingPaneLayout) view.findViewById(R.id.panel_container);
            View overlay = sliding.findViewById(R.id.overlay);
            overlay.getVisibility();
        }

        // The existing adapter is kept so its selections survive; it is rebuilt from a sorted copy
        // of the visible filters only when missing or when it has no groups.
        if (filterAdapter == null || filterAdapter.groups == null || filterAdapter.groups.isEmpty()) {
            ArrayList filters = new ArrayList(magazine.visibleFilters);
            Collections.sort(filters);
            filterAdapter = new FilterAdapter(getContext(), filters);
        }
        filterRecyclerView.setAdapter(filterAdapter);
        adapter.items = magazine.searchMatches == null ? magazine.filteredItems : magazine.searchMatches;
        adapter.notifyDataSetChanged();
    }

    /**
     * Generate a list of filters to show in the collapsed drawer
     */
    final void fillCollapsedFilterList2(View view) {
        ArrayList sortedFilters = new ArrayList(this.magazine.visibleFilters);
        Collections.sort(sortedFilters);
        String str = (this.magazine.spec != null ? this.magazine.spec.name : "") + " fillCollapsedFilterList(), getFilterParentArray()=" +
                sortedFilters + ", view=" + (view == null ? "null" : "not null");
        if (view == null) {
            return;
        }

        if (collapsedFilterRecyclerView == null) {
            collapsedFilterRecyclerView = (RecyclerView) view.findViewById(R.id.collapsed_filter_section);
            collapsedFilterRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            collapsedFilterRecyclerView.setHasFixedSize(true);
        }

        // Created once; when it exists but has no items, it gets a fresh sorted copy of the
        // visible filters instead of being replaced.
        if (collapsedFilterAdapter == null) {
            ArrayList filters = new ArrayList(magazine.visibleFilters);
            Collections.sort(filters);
            collapsedFilterAdapter = new FilterStripAdapter(getContext(), filters, FilterView.this);
        } else if (collapsedFilterAdapter.items == null || collapsedFilterAdapter.items.isEmpty()) {
            ArrayList filters = new ArrayList(magazine.visibleFilters);
            Collections.sort(filters);
            collapsedFilterAdapter.items = filters;
        }
        collapsedFilterRecyclerView.setAdapter(collapsedFilterAdapter);
        adapter.items = magazine.searchMatches == null ? magazine.filteredItems : magazine.searchMatches;
        adapter.notifyDataSetChanged();
    }

    /**
     * Apply text filter
     */
    final void applySearchQuery(String query) {
        // An empty or all-space query clears the search. Matching uses the same trimmed query
        // that is stored.
        query = query.trim();
        magazine.searchQuery = query;

        if (TextUtils.isEmpty(query)) {
            magazine.searchMatches = null;
        } else {
            // The existing result list is cleared and refilled rather than replaced.
            if (magazine.searchMatches == null) {
                magazine.searchMatches = new ArrayList<>();
            } else {
                magazine.searchMatches.clear();
            }

            // Only filteredItems are searched, so results stay within the active filters. An item
            // matches when any word of its title or description, or of one of its tag names,
            // starts with the query. Example: query "spr" matches the title "Big Spring Sale".
            for (int k = 0, kSize = magazine.filteredItems.size(); k < kSize; ++k) {
                MagazineIssue item = magazine.filteredItems.get(k);
                if (matchesWordPrefix(item.title, query) || matchesWordPrefix(item.description, query) || matchesAny(item.getTagNames(magazine), query)) {
                    magazine.searchMatches.add(item);
                }
            }
        }

        adapter.items = magazine.searchMatches == null ? magazine.filteredItems : magazine.searchMatches;
        adapter.notifyDataSetChanged();
    }

    /**
     * Stops at the first value that matches and returns false for an empty array.
     */
    private static boolean matchesAny(String[] values, String str) {
        for (String value : values) {
            if (matchesWordPrefix(value, str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lowercases both strings, splits the value on single spaces and checks whether any word
     * starts with the token. An empty or null value or token gives false. Example: "Fresh Fish
     * Market" with "MAR" matches "market"; a token that contains a space never matches, because no
     * word contains one.
     */
    private static boolean matchesWordPrefix(String value1, String token) {
        if (TextUtils.isEmpty(value1) || TextUtils.isEmpty(token)) {
            return false;
        } else if (token.length() == 0) {
            return true;
        } else {
            String[] words = value1.toLowerCase().split(" ");
            for (int k = 0; k < words.length; ++k) {
                if (words[k].startsWith(token.toLowerCase())) {
                    return true;
                }
            }
            return false;
        }
    }

}

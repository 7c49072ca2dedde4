/*
 * Shows a directory listing in one of three modes held in pageType (0 white, 1 yellow, 2 blue
 * pages) and wires it to the host activity's search bar, fast scroll bar, quick bar, toolbar and
 * popups. onCreate reads the mode, index and category from saved state or arguments. onCreateView
 * builds the ContactsSortable model and picks an adapter, and onActivityCreated sets up
 * activity-level parts per mode: the quick bar for white pages, category spinners for yellow
 * pages, and a one-time description popup or timed popup ad. Clicks lead to openDetail, which
 * starts ViewActivity with request code 101; onActivityResult restores the returned selection.
 * Viewed listings gather in viewEvents until onDetach posts them as one JSON array.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nortetec.elist.main.MainActivity;
import com.nortetec.elist.viewscreen.ViewActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONArray;

/**
 * Lists the directory entries of the white, yellow and blue pages.
 */

public class ListFragment extends ClickableBase
        implements AbsListView.OnScrollListener, ExpandableListView.OnGroupExpandListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupCollapseListener,
        ExpandableListView.OnGroupClickListener, ActionBarLayout.OnItemClickListener, CategorySpinner.ItemChosenListener, SearchAdapter.OnItemChangedListener {

    /**
     * Yellow-pages options panel holding the three category spinners; it lives in the activity, so
     * it is hidden again in onDestroyView and for the other page types.
     */
    private View optionsView = null;

    /**
     * Root view of this fragment; onCreateView reuses the current view when there is one instead
     * of inflating again.
     */
    View rootView;
    /**
     * Activity quick bar; only configured for white pages, and its visibility decides whether
     * consumesClick collapses it or leaves the listing.
     */
    ActionBarLayout quickBar;
    /**
     * Tag used for the replace transaction in switchListType and for the screen view sent in
     * onStart.
     */
    private static String FRAGMENT_TAG = "List";

    /**
     * Type of listing shown: 0 white pages, 1 yellow pages, 2 blue pages
     */
    private int pageType;
    Menu optionsMenu;
    ListConfig listView;
    private FloatingActionButton fab;
    AppBarLayout appBar;

    SearchAdapter adapter;
    private boolean expanding;       // signals that an expand action is in progress
    int expandedGroup;

    /**
     * Listing model created in onCreateView; it stays null when creation fails, which makes
     * onActivityCreated return early, and onDestroyView closes its database and sets it to null.
     */
    public ContactsSortable model;
    /**
     * Selected row; clamped to model.count before use, saved in onSaveInstanceState and passed to
     * openDetail when showView is set.
     */
    int currentIndex;

    /**
     * Database cache obtained in onCreateView; supplies the title path, the current database name
     * for the popup and the timestamp checked in openDetail.
     */
    private DatabaseCache session;
    /**
     * Names of databases whose description popup was already attempted; being static, it outlives
     * each fragment instance, so each database gets the popup at most once per process.
     */
    private static ArrayList<String> shownAdIds;
    /**
     * Popup ad state: -1 before the popup logic runs, 0 once the description popup has been built
     * (which skips the popup ad), otherwise the value returned by pickAd.
     */
    int adStatus;
    private PopupHolder popupHolder;
    Callbacks popupAd;
    /**
     * Created on first need with the "ListScreen" key and the popup frequency and interval from
     * FeatureFlags; its isDue result gates the popup ad.
     */
    private TimedPrefsTask adLoader;

    /**
     * True only for a fresh start from home or a widget that does not reopen the detail view; it
     * enables the popup logic in onActivityCreated.
     */
    private boolean fromHomeOrWidget = false;
    /**
     * Default for the yellow pages category when arguments or saved state do not hold one.
     */
    private final int noIndex = -1;

    // Yellow Pages
    private int yellowPageCategory = 0;

    /**
     * The three spinners form a chain: each later one is initialised with the previous one as
     * parent, and sibling links point forward from the first to the third.
     */
    CategorySpinner firstSpinner;
    CategorySpinner secondSpinner;
    CategorySpinner thirdSpinner;

    /**
     * Spinner positions kept across onPause and applied in onActivityCreated; -1 marks the second
     * and third as unset until a category is translated.
     */
    int firstSpinnerPos = 0;
    int secondSpinnerPos = -1;
    int thirdSpinnerPos = -1;
    int unsetMarker = -1;

    /**
     * Both flags come from the database header in onActivityCreated; the list-type switch menu
     * item is shown only when both are true.
     */
    private boolean showSortOption = true;

    private boolean showFilterOption = true;

    /**
     * Fast scroll bar from the activity; set to null for yellow pages so scrollFastBarTo and the
     * lifecycle methods skip it.
     */
    private FastScrollBar fastScrollBar;
    AnimatedView clearSearchText;
    private SearchTextWatcher searchTextWatcher;
    /**
     * When true, onActivityCreated reopens the detail view of currentIndex; it is only taken from
     * arguments and is reset after use.
     */
    private boolean showView;

    /**
     * Listings reported through onItemChanged, one entry per listing, sent and cleared in
     * onDetach.
     */
    private ArrayList<SearchQuery> viewEvents = new ArrayList<SearchQuery>();

    /**
     * Create a directory listing of contacts. The arguments are passed to this
     * fragment's attached arguments.
     *
     * @param toPages          type of listing to display, see {@link #pageType}
     * @param fromHomeOrWidget whether the listing was opened from the home screen
     * @param index            yellow pages category to select
     * @param fromWidget       whether the listing was opened from a widget
     * @return The fragment
     */
    public static ListFragment newInstance(int toPages, boolean fromHomeOrWidget, int index, boolean fromWidget) {
        // The arguments below are read back by onCreate; a new listing always starts at index 0
        // without reopening the detail view.
        ListFragment fragmentExtra = new ListFragment();

        Bundle args = new Bundle();
        args.putInt("toPages", toPages);
        args.putInt("currentIndex", 0);
        args.putBoolean("showView", false);
        args.putBoolean("fromHome", fromHomeOrWidget);
        args.putInt("yellowPageCategory", index);
        args.putBoolean("fromWidget", fromWidget);

        fragmentExtra.setArguments(args);

		/*
         * Supported pages
		 */
        String page = "Unknown";

        // Maps the page type to an event name; any value other than 0, 1 or 2 keeps "Unknown".
        switch (toPages) {
            case 0:
                page = "open_white";
                break;

            case 1:
                page = "open_yellow";
                break;

            case 2:
                page = "open_blue";
                break;
        }

        // The open event is logged when the fragment is built, before it is attached to an
        // activity.
        SmartListApp.getLifecycleHelper().logEvent(DatabaseCache.getInstance3().getCurrentDb(), page);

        return fragmentExtra;
    }

    /**
     * Create single instance with defaults
     */
    public ListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host must be a BaseActivity2, since its delegate receives the theme.
        BaseActivity2 mParent = (BaseActivity2) getActivity();
        // The theme must be applied to the delegate before super.onCreate inflates anything.
        mParent.getDelegate().setTheme(SmartListApp.getThemeId(getContext()));
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fields such as yellowPageCategory across configuration
        // changes, which is why the category is only overwritten below when it is not already
        // positive.
        setRetainInstance(true);

        setHasOptionsMenu(true);
        Bundle args = getArguments();

        // On restore, showView and fromHomeOrWidget are forced false so a recreated screen neither
        // reopens the detail view nor shows the popups again.
        if (savedInstanceState != null) {
            pageType = savedInstanceState.getInt("toPages", 0);
            currentIndex = savedInstanceState.getInt("currentIndex", 0);
            showView = false;
            // A retained positive category wins; otherwise the stored value is used, defaulting to
            // noIndex.
            if (yellowPageCategory <= 0)
                yellowPageCategory = savedInstanceState.getInt("yellowPageCategory", noIndex);
            fromHomeOrWidget = false;
            pageType = savedInstanceState.getInt("toPages");

        } else if (args != null) {
            pageType = args.getInt("toPages", 0);
            currentIndex = args.getInt("currentIndex", 0);
            showView = args.getBoolean("showView", false);

            if (yellowPageCategory <= 0)
                yellowPageCategory = args.getInt("yellowPageCategory", noIndex);
            // True when either launch flag is set and no detail view is to be reopened; for
            // example fromHome true, fromWidget false and showView false gives true.
            fromHomeOrWidget = (args.getBoolean("fromHome", false) || args.getBoolean("fromWidget", false)) && !args.getBoolean("showView", false);
            pageType = args.getInt("toPages");
        }

        Logger2.log("ListFragment", "OnCreate ListView Fragment Type: " + pageType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        session = DatabaseCache.getInstance2(getContext());

        // reuse the existing view if there is one
        rootView = getView();
        // Inflates only when no view exists yet, so a retained view is reused.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.list_layout, container, false);

        // The list takes focus only on phones; tablets leave it unfocusable.
        listView = rootView.findViewById(R.id.list);
        listView.setFocusable(!FeatureFlags.isTablet());

        // Blue pages draw no dividers and show the activity's secondary text; onDestroyView hides
        // that text again.
        if (pageType == 2) {
            listView.setDividerHeight(0);
            ((MainActivity) getActivity()).setSecondaryTextVisible(true);
        }

        ViewCompat.setNestedScrollingEnabled(listView, true);

        // The fast scroll bar belongs to the activity; on first use it is inflated from its stub,
        // after which the stub is gone and the id finds the bar.
        fastScrollBar = getActivity().findViewById(R.id.fastscroll_view);

        if (fastScrollBar == null) {
            fastScrollBar = (FastScrollBar) ((ViewStub) getActivity().findViewById(R.id.fastscroll_view_stub)).inflate();
        }

        // Yellow pages hide the bar and drop the reference; the other types schedule its poller
        // with the same arguments scrollFastBarTo uses for a non-advertised index.
        if (fastScrollBar != null) {
            if (pageType == 1) {
                fastScrollBar.setVisibility(View.GONE);

                fastScrollBar = null;
            } else {
                ((BaseView) fastScrollBar).taskState.schedule(true, 5000);
            }

        }

        FeatureFlags.sendScreenView(getContext(), "List");

        // If the model cannot be read, the error message is shown, the activity finishes and the
        // view is returned without adapter or listeners; model stays null for onActivityCreated.
        try {
            model = new ContactsSortable(this.getContext(), savedInstanceState);
        } catch (IOException e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            getActivity().finish();

            return rootView;
        }

        if (!FeatureFlags.isTablet()) {
            listView.setOnFocusChangeListener(new SearchFocusChangeListener(ListFragment.this));
        }

        // An index beyond the model falls back to the first row; for example currentIndex 40 with
        // model.count 30 becomes 0.
        currentIndex = (currentIndex < model.count) ? currentIndex : 0;

        // Blue pages use the grouping adapter, filled at once with an empty search; other types
        // use SearchAdapter with this fragment as selection listener, so onItemChanged receives
        // view reports.
        if (pageType == 2) {
            adapter = new ContactGroupAdapter(getActivity(), model, listView);

            adapter.search(getContext(), "");
        } else {
            adapter = new SearchAdapter(getActivity(), model, listView, pageType);

            adapter.selectionListener = this;
        }

        listView.setAdapter(adapter);
        // The selection is kept within -1 up to resultCount - 1; for example with resultCount 0
        // any index becomes -1.
        adapter.selectedPosition = currentIndex;
        if (adapter.selectedPosition >= adapter.resultCount || adapter.selectedPosition < -1)
            adapter.selectedPosition = -1;
        listView.setSelection(currentIndex);

        listView.setOnScrollListener(this);

        // Yellow pages get no child, expand or collapse listeners; the group click listener is set
        // for every type.
        if (pageType != 1) {
            listView.setOnChildClickListener(this);
            listView.setOnGroupExpandListener(this);
            listView.setOnGroupCollapseListener(this);
        }

        listView.setOnGroupClickListener(this);
        // The activity's search bar is bound to this list with the current sort order and the list
        // keeps a back reference to it; both links are undone in onDestroyView.
        clearSearchText = getActivity().findViewById(R.id.search_bar);
        clearSearchText.setFragment(this);
        clearSearchText.bindList(listView, model.sortOrder);
        clearSearchText.requestFocus();

        listView.searchBar = clearSearchText;

        // listen for any search text changes
        searchTextWatcher = new SearchTextWatcher(ListFragment.this);
        // The watcher is removed in onDestroyView, so a recreated view does not add a second
        // watcher to the shared search bar.
        clearSearchText.addTextChangedListener(searchTextWatcher);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Without a model (creation failed in onCreateView) none of the setup below can run.
        if (model == null) {
            super.onActivityCreated(savedInstanceState);
            return;
        }

        // Below Lollipop the list gets an extra bottom margin of 112 * xdpi / 160 pixels, added to
        // its current margin; for example xdpi 320 adds 224 pixels.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
        if (params != null) {
            int computedHeight = 0;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                 computedHeight = Math.round(112 * (getContext().getResources().getDisplayMetrics().xdpi / 160.0f));

            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin + computedHeight);
            listView.setLayoutParams(params);
        }

        // Header flags that hide the filter or sort switch in the options menu.
        showFilterOption = !model.db.dbHeader.hideFilter;
        showSortOption = !model.db.dbHeader.hideSort;

        super.onActivityCreated(savedInstanceState);

        // Rebuilds the menu so onCreateOptionsMenu sees the flags just read.
        getActivity().supportInvalidateOptionsMenu();

        // The action bar shows the database path, or the app name when there is none; the host is
        // cast to MainActivity here.
        if (session.getDbPath() != null) {
            BaseActivity2 mParent = (MainActivity) getActivity();
            mParent.getDelegate().getSupportActionBar().setTitle(session.getDbPath());
        } else {
            BaseActivity2 mParent = (MainActivity) getActivity();
            mParent.getDelegate().getSupportActionBar().setTitle(getString(R.string.app_name));
        }

        fab = getActivity().findViewById(R.id.fab);

        quickBar = getActivity().findViewById(R.id.quickbar);

        clearSearchText = getActivity().findViewById(R.id.search_bar);

        // White pages show the FAB, which toggles the quick bar through ToggleClickListener; the
        // bar starts invisible.
        if (pageType == 0) {
            ((MainActivity) getActivity()).setFabVisible(true);
            fab.setOnClickListener(new ToggleClickListener(this));

            if (quickBar != null) {
                quickBar.fab = fab;
                quickBar.setVisibility(ActionBarLayout.INVISIBLE);

                ActionBarLayout quickBar = this.quickBar;
                TagRecordParser index = model.db.listIndex;

                quickBar.setOrientation(ActionBarLayout.HORIZONTAL);
                quickBar.setClickable(false);

                // Resolves the ripple background from a dark Material overlay theme so quick bar
                // items get a highlight that suits the dark bar.
                TypedValue highlightRef = new TypedValue();
                Resources.Theme theme = quickBar.getResources().newTheme();
                theme.applyStyle(com.google.android.material.R.style.ThemeOverlay_MaterialComponents_Dark, true);
                theme.resolveAttribute(android.R.attr.selectableItemBackground,
                        highlightRef, true);
                quickBar.itemBackground = highlightRef.resourceId;

                // Build the items only outside edit mode and if the layout is empty
                if (!quickBar.isInEditMode()
                        && quickBar.getChildCount() <= 0) {
                    // add an item for each listed record type
                    int size = 0;
                    // Size stays 0 when there is no list index or it has no entries, so only the
                    // two fixed items are added.
                    if (index != null)
                        size = index.entries == null ? 0 : index.entries.size();
                    for (int i = 0; i < size; i++) {
                        TagRecordParser.TagRecord record = index.entries == null ? null : index.entries.get(i);
                        if (record != null) {
                            // The record size picks the item id and icon for values 0 to 4;
                            // records with any other size add no item.
                            switch (record.size) {
                                case 0:
                                    quickBar.addItem(0, R.drawable.ic_title_black_24dp, 5);
                                    break;
                                case 1:
                                    quickBar.addItem(1, R.drawable.ic_work_black_24dp, 5);
                                    break;
                                case 2:
                                    quickBar.addItem(2, R.drawable.ic_local_library_black_24dp, 5);
                                    break;
                                case 3:
                                    quickBar.addItem(3, R.drawable.ic_access_time_black_24dp, 5);
                                    break;
                                case 4:
                                    quickBar.addItem(4, R.drawable.ic_account_balance_black_24dp, 5);
                                    break;
                            }
                        }
                    }

                    // Two fixed items, ids 998 and 999, follow the record items; onItemSelected
                    // reports them as "Other" filters.
                    quickBar.addItem(998, R.drawable.ic_select_all_black_24dp, 5);
                    quickBar.addItem(999, R.drawable.ic_settings_white_24dp, 4);
                }

                // The bar shows the current sort order and uses the current filter as its default;
                // clicks go to onItemSelected.
                quickBar.updateSelection(model.sortOrder);
                quickBar.defaultId = model.currentFilter;
                quickBar.setOnItemClickListener(this);
            }
        }

        // Allows to set the expanded status
        appBar = getActivity().findViewById(R.id.appbar);
        // Shows the app bar fully expanded without animation.
        if (appBar != null)
            appBar.setExpanded(true, false);

        currentIndex = (currentIndex < model.count) ? currentIndex : 0;

        String dbName = model.db.dbName;

        // Both banner controllers receive the database name as search text when they and the name
        // exist.
        AppSession adClient = SmartListApp.getAdClientChecked();
        if (adClient.getBannerController() != null && dbName != null)
            ((AbstractBannerController) adClient.bannerController).setSearchText(dbName);
        AppSession htmlAdClient = SmartListApp.getAdClientChecked();
        if (htmlAdClient.htmlBannerController != null && dbName != null)
            ((AbstractBannerController) htmlAdClient.htmlBannerController).setSearchText(dbName);

        // The bar is read from the activity again, which brings back the reference dropped for
        // yellow pages in onCreateView, so the yellow branch below hides and drops it once more.
        fastScrollBar = getActivity().findViewById(R.id.fastscroll_view);

        if (pageType == 1) {
            YellowPagesDatabase yellowPages = model.db.photoStore;

            // entry does not have a table of contents
            if (yellowPages == null) {
                // Without a table of contents the user is told, and consumesClick collapses a
                // visible quick bar or else replaces this fragment with the home screen; setup
                // continues meanwhile.
                Toast.makeText(getContext(), getString(R.string.noTOCexists), Toast.LENGTH_LONG).show();
                consumesClick();
            }

            rootView.setBackgroundResource(R.color.yellowTransparent);

            if (fastScrollBar != null) {
                fastScrollBar.setVisibility(View.GONE);

                fastScrollBar = null;
            }

            // The options stub inflates once; afterwards it is gone and the inflated panel is
            // found by its own id.
            ViewStub stubOptions = (ViewStub) getActivity().findViewById(R.id.options_stub);

            if (stubOptions != null) {
                optionsView = stubOptions.inflate();
            } else {
                optionsView = getActivity().findViewById(R.id.toc_options);
            }

            optionsView.setVisibility(View.VISIBLE);
            firstSpinner = optionsView.findViewById(R.id.main_category_spinner);
            secondSpinner = optionsView.findViewById(R.id.second_category_spinner);
            thirdSpinner = optionsView.findViewById(R.id.third_category_spinner);

            // Without a table of contents the spinners get no entries: their adapters read the
            // yellow pages.
            if (yellowPages != null) {
                // A positive category is translated through categoryToKey into a key split into
                // three spinner positions; a missing table or a category beyond its length gives
                // key -1.
                if (yellowPageCategory > 0) {
                    // translate link value to spinner elements
                    int link = yellowPageCategory;
                    int index = -1;

                    if (yellowPages.categoryToKey != null && link < yellowPages.categoryToKey.length) {
                        index = yellowPages.categoryToKey[link];
                    }

                    int[] indexes = YellowPagesDatabase.splitIndex(index);
                    firstSpinnerPos = indexes[0];
                    secondSpinnerPos = indexes[1];
                    thirdSpinnerPos = indexes[2];
                }

                // Each spinner gets its level, start position, parent spinner, the yellow pages
                // data and this fragment as the listener for onItemChosen.
                firstSpinner.init(0, firstSpinnerPos, null, yellowPages, ListFragment.this);
                secondSpinner.init(1, secondSpinnerPos, firstSpinner, yellowPages, ListFragment.this);
                thirdSpinner.init(2, thirdSpinnerPos, secondSpinner, yellowPages, ListFragment.this);

                firstSpinner.sibling = secondSpinner;
                secondSpinner.sibling = thirdSpinner;

                // Selections are applied only when the first position is above 0; otherwise the
                // spinners keep their init state.
                if (firstSpinnerPos > 0) {
                    firstSpinner.setSelection(firstSpinnerPos);
                    secondSpinner.setSelection(secondSpinnerPos);
                    thirdSpinner.setSelection(thirdSpinnerPos);
                }
            }

            // Yellow pages show no search hint.
            clearSearchText.setHint("");
        } else {
            // The other types show a hint for the sort order, hide the yellow options panel, show
            // the fast scroll bar and move it to the current row.
            updateHint();

            optionsView = getActivity().findViewById(R.id.toc_options);

            if (optionsView != null) {
                optionsView.setVisibility(View.GONE);
            }

            if (fastScrollBar != null) {
                fastScrollBar.setVisibility(View.VISIBLE);
            }

            scrollFastBarTo(currentIndex, false);
        }

        // Yellow pages let the toolbar collapse fully (minimum height 0); other types keep the
        // action bar height, and the scrim colours are picked per type from theme attributes.
        CollapsingToolbarLayout layout = getActivity().findViewById(R.id.toolbar_layout);
        layout.setMinimumHeight((pageType == 1) ? 0 : ((MainActivity) getActivity()).actionBarSize);
        layout.setStatusBarScrimColor(getResources().getColor(pageType == 1 ? R.color.bluePrimaryDark : R.color.primary));

        TypedArray ta = getContext().getTheme().obtainStyledAttributes(R.style.AppThemeNoActionBar, new int[]{pageType == 1 ? R.attr.scrimColorYellow : R.attr.scrimColor});

        layout.setContentScrimColor(getContext().getResources().getColor(ta.getResourceId(0, 0)));
        // The typed array must be recycled after its one resource id is read.
        ta.recycle();

        // Reopen the activity if the app was killed
        if (showView) {
            // Reset first so a later call does not reopen the detail view again.
            showView = false;

            openDetail(null, null, currentIndex);
        } else if ((pageType == 1) && yellowPageCategory > 0) {
            // A category passed in the arguments is applied at once.
            selectYellowCategory(yellowPageCategory);
        } else if ((savedInstanceState != null) && (pageType == 1)) {
            // yellow pages restored from a saved state
            ScrollTask scrollTask = new ScrollTask(this);

            firstSpinner.post(scrollTask);
        }

        LayoutHelper.applyTheme(LayoutHelper.defaultStyle, listView);

        // Avoid showing ad after orientation changed
        if (savedInstanceState != null && savedInstanceState.getBoolean("savedState", false) && fromHomeOrWidget)
            fromHomeOrWidget = false;

        // Popup logic runs only for a fresh start from home or a widget.
        if (fromHomeOrWidget) {

            adStatus = -1;

            if (shownAdIds == null)
                shownAdIds = new ArrayList<String>();

            // Each database name gets the description popup at most once; the name is added even
            // when the description is too short to show.
            if (!shownAdIds.contains(session.getCurrentDb().dbName)) {
                String htmlText = session.getCurrentDb().dbHeader.description;

                // A description needs more than one character to be shown.
                if (htmlText != null && htmlText.length() > 1) {
                    popupHolder = new PopupHolder();
                    PopupHolder holder = popupHolder;
                    View anchor = rootView;

                    // build the popup: the html content with a close button in the top right corner
                    if (anchor != null && htmlText.length() != 0) {
                        Context popupContext = anchor.getContext();
                        RelativeLayout popupLayout = new RelativeLayout(popupContext);
                        RelativeLayout.LayoutParams popupParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // Margins and padding are raw pixel values; the same params object serves
                        // the layout and the web view.
                        popupParams.setMargins(18, 18, 18, 18);
                        popupLayout.setPadding(3, 3, 3, 3);
                        popupLayout.setLayoutParams(popupParams);
                        popupLayout.setGravity(Gravity.CENTER);
                        popupLayout.setBackgroundResource(R.drawable.popup_header_background);

                        WebView webView = new PopupWebView(popupContext);
                        webView.setId(R.id.popup_web_view);
                        popupParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        webView.setLayoutParams(popupParams);
                        // The description is loaded as HTML into the popup's web view, with no
                        // encoding given.
                        webView.loadData(htmlText, "text/html", null);
                        popupLayout.addView(webView);

                        ImageView closeButton = new ImageView(popupContext);
                        closeButton.setImageResource(R.drawable.ic_close_popup);
                        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        closeButton.setLayoutParams(closeParams);
                        closeButton.setId(R.id.popup_close_button);
                        popupLayout.addView(closeButton);

                        // The popup window is built from the application context and sized to wrap
                        // its content.
                        holder.popupWindow = new PopupWindow(popupContext.getApplicationContext());
                        holder.popupWindow.setContentView(popupLayout);
                        holder.popupWindow.setWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);
                        holder.popupWindow.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
                        holder.popupWindow.setBackgroundDrawable(popupContext.getResources().getDrawable(R.drawable.popup_window_background));

                        // The popup is shown from a task posted to the anchor. This lets the anchor
                        // finish attaching and laying out first (the popup's own layout is not
                        // attached until it shows, so a task posted to it would never run).
                        anchor.post(new ShowPopupTask(holder, anchor));
                        // The close button dismisses the popup through its holder.
                        closeButton.setOnClickListener(new ClosePopupListener(holder));
                    }

                    // Marks that a description popup exists, so the popup ad below is skipped.
                    adStatus = 0;
                }

                shownAdIds.add(session.getCurrentDb().dbName);
            }

            if (adLoader == null)
                adLoader = new TimedPrefsTask(getContext(), "ListScreen", FeatureFlags.getPopupFrequency(), FeatureFlags.getPopupInterval());

            // A popup ad is requested only when no description popup was built and the timer is
            // due; pickAd returns -1 when none was shown, and otherwise the value is sent with the
            // "Viewed" event.
            if (adStatus != 0 && adLoader.isDue()) {

                popupAd = new Callbacks(getContext(), true, new DelayedStartListener(ListFragment.this));
                adStatus = popupAd.pickAd(rootView, -1, popupAd.adUnit);

                if (adStatus != -1) {
                    FeatureFlags.sendEvent(getContext(), "Popup Ad", "Viewed", String.valueOf(adStatus));
                }

            }
        }

        // The search bar is bound again with the sort order as it stands now.
        if (clearSearchText != null && listView != null)
            clearSearchText.bindList(listView, model.sortOrder);

        // White pages create the shared TipManager on first use and ask it for three tips anchored
        // to the FAB and the search bar.
        if (pageType == 0) {
            Context context = getContext();
            if (TipManager.instance == null)
                TipManager.instance = new TipManager(context);
            TipManager tipManager = TipManager.instance;
            tipManager.showTip(getContext(), 3, fab, false);
            tipManager.showTip(getContext(), 6, clearSearchText, false);
            tipManager.showTip(getContext(), 13, clearSearchText, false);
        }
    }

    @Override
    public void onDestroyView() {
        // clean up resources

        if (fab != null)
            fab.setOnClickListener(null);

        // The shared search bar is unbound from this list and loses this fragment's watcher.
        if (clearSearchText != null) {
            clearSearchText.bindList(null, 0);
            clearSearchText.removeTextChangedListener(searchTextWatcher);
        }

        if (optionsView != null) {
            optionsView.setVisibility(View.GONE);
        }

        // The activity's fast scroll bar is made visible again for whatever screen follows.
        if (fastScrollBar != null) {
            fastScrollBar.setVisibility(View.VISIBLE);
        }

        // Undo the FAB or secondary text state that onActivityCreated or onCreateView set for this
        // page type.
        if (pageType == 0) {
            ((MainActivity) getActivity()).setFabVisible(false);
        } else if (pageType == 2) {
            ((MainActivity) getActivity()).setSecondaryTextVisible(false);
        }

        // An empty adapter replaces the real one so the list no longer refers to the adapter
        // released below.
        if (listView != null) {
            listView.setAdapter(new SearchAdapter());
            listView.searchBar = null;
        }

        if (adapter != null) {
            // send messages 3 and 99 to the adapter's handler before releasing it
            if (adapter.lookupHandler != null) {
                adapter.lookupHandler.sendMessage(adapter.lookupHandler.obtainMessage(3));
                adapter.lookupHandler.sendMessage(adapter.lookupHandler.obtainMessage(99));
            }

            // Drops the adapter's thread, handler and activity references after the messages have
            // been queued.
            adapter.lookupThread = null;
            adapter.lookupHandler = null;
            adapter.activity = null;

            adapter = null;
        }

        listView.setOnItemClickListener(null);
        listView.setOnScrollListener(null);

        // Dismisses a shown description popup.
        if (popupHolder != null)
            if (popupHolder.popupWindow != null)
                popupHolder.popupWindow.dismiss();

        // Breaks the forward links between spinners.
        if (firstSpinner != null)
            firstSpinner.sibling = null;

        if (secondSpinner != null)
            secondSpinner.sibling = null;

        // The model database is closed with the current context before the model is dropped.
        if (model != null) {
            Context context = getContext();
            if (model.db != null)
                model.db.close(context);
            model.db = null;
        }

        model = null;

        if (popupAd != null) {
            popupAd.dismiss();
        }

        ((MainActivity) getActivity()).findViewById(R.id.toolbar_layout).setMinimumHeight(((MainActivity) getActivity()).actionBarSize);

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The search bar belongs to the activity, so its text is cleared when this fragment goes
        // away.
        clearSearchText();

        super.onDestroy();
    }

    /**
     * Clears only when the search bar exists and holds text.
     */
    private void clearSearchText() {
        // clear out search value saved in the search field
        if (clearSearchText != null && !TextUtils.isEmpty(clearSearchText.getText().toString()))
            clearSearchText.getText().clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The first speech match is written into the search bar, which triggers the search
            // watcher.
            case 100: // speech recognition
                if (data != null) {
                    ArrayList<String> matches = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                    clearSearchText.setText(matches.get(0));
                }
                break;
            case 101: // returning from viewer
                // Returning from the viewer: a returned index inside the list is selected and
                // scrolled to, and the adapter selection is clamped as in onCreateView.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    int key;
                    key = data.getIntExtra("arg_contact_index", -1);

                    if (key >= 0 && listView != null && key < listView.getCount()) {
                        listView.setSelection(key);
                        listView.smoothScrollToPosition(key);

                        if (adapter != null) {
                            adapter.selectedPosition = key;
                            if (adapter.selectedPosition >= adapter.resultCount || adapter.selectedPosition < -1)
                                adapter.selectedPosition = -1;
                        }
                    }
                }

                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends the screen view each time the fragment starts.
        FeatureFlags.sendScreenView(getActivity(), FRAGMENT_TAG);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The model writes its own state first; the keys below are read by onCreate, and
        // "savedState" suppresses the popups after a rotation.
        model.saveState(outState);

        outState.putBoolean("savedState", true);
        outState.putInt("pageType", pageType);
        outState.putInt("currentIndex", currentIndex);
        outState.putInt("yellowPageCategory", yellowPageCategory);
        // The page type is stored under both "pageType" and "toPages"; onCreate reads only
        // "toPages".
        outState.putInt("toPages", pageType);
    }

    @Override
    public void onPause() {
        // Remember the spinner positions and disconnect their listeners
        if (pageType == 1 && firstSpinner != null) {

            // Yellow pages keep the spinner positions and detach the spinner listeners; onResume
            // posts tasks to the first spinner to handle both again.
            firstSpinnerPos = firstSpinner.selectedIndex;
            secondSpinnerPos = secondSpinner.selectedIndex;
            thirdSpinnerPos = thirdSpinner.selectedIndex;

            if (firstSpinner != null)
                firstSpinner.setListener(false);

            if (secondSpinner != null)
                secondSpinner.setListener(false);

            if (thirdSpinner != null)
                thirdSpinner.setListener(false);

        }

        // A shown description popup is dismissed when the screen pauses.
        if (popupHolder != null)
            if (popupHolder.popupWindow != null)
                popupHolder.popupWindow.dismiss();

        super.onPause();
    }

    @Override
    public void onResume() {

        // Resets the fast scroll poller: with a fading view it updates it to position -1,
        // otherwise it only sets the position to -1.
        if (fastScrollBar != null) {
            PeriodicPoller taskState = ((BaseView) fastScrollBar).taskState;
            if (taskState.fadingView != null) {
                // -1 is passed as the new position, with the ads already shown skipped.
                taskState.fadingView.update(true, -1, taskState.getViewIds());
            } else {
                taskState.position = -1;
            }
        }

        // Posting defers both tasks until the first spinner has handled its pending layout.
        if (pageType == 1 && firstSpinner != null) {
            // Defer this setting to the very end
            SpinnerVisibilityUpdater listingVisibilityTask = new SpinnerVisibilityUpdater(ListFragment.this);

            firstSpinner.post(listingVisibilityTask);

            ShowListenersTask showListenersTask = new ShowListenersTask(ListFragment.this);

            firstSpinner.post(showListenersTask);
        }

        // Rebuilds the menu and redraws the list rows each time the screen resumes.
        getActivity().invalidateOptionsMenu();

        if (listView!=null)
            listView.invalidateViews();

        super.onResume();

        // Status bar, navigation bar and toolbar colours are set per page type on every resume,
        // since the activity keeps whatever the previous screen set.
        if (pageType == 1) {
            // Yellow Pages
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Change statusbar color
                ((MainActivity) getActivity()).getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.yellowPrimaryDark));
                Window window = ((MainActivity) getActivity()).getWindow();
                window.setNavigationBarColor(0xFFFFA000);
            }

            BaseActivity2 mParent = (MainActivity) getActivity();
            mParent.getDelegate().getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.bluePrimary)));
            ((MainActivity) getActivity()).findViewById(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bluePrimary));
        } else {
            // White
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = ((MainActivity) getActivity()).getWindow();
                window.setStatusBarColor(0xFF1976D2);
                window.setNavigationBarColor(0xFF1976D2);
            }

            BaseActivity2 mParent = (MainActivity) getActivity();
            mParent.getDelegate().getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.primary)));
            ((MainActivity) getActivity()).findViewById(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));
        }

    }

    // Focuses and opens the given spinner
    static void clickSpinner(CategorySpinner spinner) {
        // Does nothing for a null spinner; otherwise focuses it and opens its dropdown.
        if (spinner != null) {
            spinner.requestFocus();
            spinner.performClick();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.listaction_menu, menu);

        optionsMenu = menu;

        // Yellow pages offer only the switch to white pages, the others only the switch to yellow
        // pages; each is visible only when the header allows both sort and filter.
        if (pageType == 1) {
            menu.findItem(R.id.action_list_switch).setVisible(false);
            menu.findItem(R.id.action_list_wp_switch).setVisible(showSortOption && showFilterOption);
        } else {
            menu.findItem(R.id.action_list_wp_switch).setVisible(false);
            menu.findItem(R.id.action_list_switch).setVisible(showSortOption && showFilterOption);
        }

        MenuItem download = menu.findItem(R.id.action_list_download);

        // The download item is handled by PopupAdMenuClickListener.
        download.setOnMenuItemClickListener(new PopupAdMenuClickListener(ListFragment.this));

        // get a reference to the menu item that contains the search view
        MenuItem searchItem = menu.findItem(R.id.action_list_search);

        // get a reference to the search view associated with this menu item
        SearchView searchView = (SearchView) searchItem.getActionView();

        // Query text changes from the action bar search view go to SearchQueryListener2 when the
        // item has a view.
        if (searchView != null)
            searchView.setOnQueryTextListener(new SearchQueryListener2(ListFragment.this, searchItem));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The white pages switch opens type 0 and the list switch opens type 1; the result of
            // super is returned either way.
            case R.id.action_list_wp_switch:
                switchListType(0);
                break;
            case R.id.action_list_switch:
                switchListType(1);
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Switch type of listings between yellow and white pages
     *
     * @param toPages see {@link #pageType}
     */
    private void switchListType(int toPages) {

        // Nothing happens when the type is already shown or the activity is gone or finishing.
        if (toPages != pageType && getActivity() != null && !getActivity().isFinishing()) {

            // The event names the target listing and gives the other of the two listings as its
            // label.
            FeatureFlags.sendEvent(getActivity().getBaseContext(), toPages == 1 ? "Yellow Pages" : "White Pages", "Opened", toPages == 1 ? "White Pages" : "Yellow Pages");

            if (popupAd != null && !popupAd.dismissed)
                popupAd.dismiss();

            // A visible quick bar is hidden before this fragment is replaced.
            boolean quickbarVisible = quickBar.getVisibility() == ActionBarLayout.VISIBLE;

            if (quickbarVisible)
                quickBar.setVisibility(ActionBarLayout.GONE);

            // The new fragment starts with no launch flags and category -1, so it shows no popups
            // and selects no category.
            ListFragment fragmentExtra = ListFragment.newInstance(toPages, false, -1, false);

            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            /* Replace (operation 2) current fragment by this new one */
            fragmentTransaction.replace(R.id.fragment_container, fragmentExtra, FRAGMENT_TAG);
            fragmentTransaction.commit();
        }
    }

    public static int getPageSize() {
        // Its caller here is selectYellowCategory, which passes it as the second applySort
        // argument.
        return 15;
    }

    /**
     * Scroll fast bar to proper location based on passed configuration
     *
     * @param index      index (value || setting) of selected item
     * @param advertised whether or not we should attempt to check for
     *                   advertised contacts for given setting (index)
     */
    final void scrollFastBarTo(int index, boolean advertised) {

        // Yellow pages and screens without the bar have no fast scroll bar.
        if (fastScrollBar == null)
            return; // nothing to do

        // For an advertised id known to the banner controller the poller is scheduled with (false,
        // 0); any other case uses (true, 5000).
        if (advertised) {
            AppSession adClient = SmartListApp.getAdClient();

            if (adClient.bannerController != null && adClient.bannerController.indexOfId(index) != -1) {
                ((BaseView) fastScrollBar).taskState.schedule(false, 0);
            } else {
                ((BaseView) fastScrollBar).taskState.schedule(true, 5000);
            }

        } else {
            ((BaseView) fastScrollBar).taskState.schedule(true, 5000);
        }

        // For non-yellow pages, an advertised positive index is scrolled to directly, a plain
        // positive index is first read as a record whose mode is scrolled to (-1 if the record
        // cannot be read), and an index of 0 or less scrolls to -1.
        if (pageType != 1 && index > 0) {

            if (advertised) {
                fastScrollBar.scrollTo(index);
                return;
            }

            if (model != null && model.db != null) {
                FastScrollBar fastScrollBar = this.fastScrollBar;
                ContactFile db = model.db;

                int settingIfAny = -1;

                if (index >= 0) {
                    LookupResult result = db.readRecord(index, new LookupResult());

                    if (result != null) {
                        settingIfAny = result.mode;
                    }

                }

                fastScrollBar.scrollTo(settingIfAny);
            }
        } else if (pageType != 1 && index <= 0) {
            fastScrollBar.scrollTo(-1);
        }

    }

    /**
     * Alert the user to what type of data they will be searching upon type
     * entry within the searchbar
     */
    private void updateHint() {
        // change the hint based on the sortOrder value
        SharedPreferences prefs = getActivity().getBaseContext().getSharedPreferences("smartlistOptions", Context.MODE_PRIVATE);
        String hint;

        // Below Lollipop the hint only reflects the smart search preference; later versions choose
        // it by sort order.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            hint = getResources().getString(
                    prefs.getBoolean(
                            "SmartSearchOn", true) ? R.string.search_smart_on
                            : R.string.search_smart_off);
        } else {
            SpannableStringBuilder hintText = new SpannableStringBuilder();

            switch (model.sortOrder) {
                case 1: // spouse
                    hintText.append(getString(prefs.getBoolean(
                            "SmartSearchOn", true) ? R.string.search_smart_on
                            : R.string.search_smart_off));
                    hint = hintText.toString();
                    break;
                case 2: // phone
                    hintText.append(getString(R.string.search_number));
                    hint = hintText.toString();
                    break;
                // Address sort: smart search gives its own hint; otherwise SearchAddressMethod 1,
                // the default, gives the simple hint and any other value the detailed one.
                case 3: // address
                    hintText.append(getString(prefs.getBoolean(
                            "SmartSearchOn", true) ? R.string.search_smart_on2
                            : (prefs.getInt("SearchAddressMethod", 1) == 1 ? R.string.search_simple
                            : R.string.search_det)));
                    hint = hintText.toString();
                    break;
                case 4: // company
                    hintText.append(getString(R.string.search_company));
                    hint = hintText.toString();
                    break;
                default:
                    hintText.append(getString(prefs.getBoolean(
                            "SmartSearchOn", true) ? R.string.search_smart_on
                            : R.string.search_smart_off));
                    hint = hintText.toString();
                    break;
            }

        }

        // The chosen hint is shown in the shared search bar.
        clearSearchText.setHint(hint);
    }

    /**
     * Open contact back from its data
     *
     * @param view         pass back view from list item
     * @param filteredList accompanying (filtered) list
     * @param id           index of contact
     */
    private void openDetail(View view, ArrayList<Integer> filteredList, int id) {

        // Clears the search bar's typed value before leaving for the viewer.
        clearSearchText.typed = null;

        // With the test mode on, more than 14 days (1000 * 60 * 60 * 24 * 14 = 1,209,600,000 ms,
        // still within int range) since the stored value resets it to now and asks the viewer to
        // show the expiration notice.
        boolean showExpiration = false;
        int test = TimeUtilsHolder.getTest();
        long now = System.currentTimeMillis();

        if (test == TimeUtilsHolder.ON) {

            // more than 14 days since the stored timestamp
            if ((now - session.store.entries[session.dbIndex].downloadedBytes) > (1000 * 60 * 60 * 24 * 14)) {
                session.setDbTimestamp((Long) now);// reset expired time
                showExpiration = true;
            }

        }

        Intent intent = null;
        intent = new Intent(getActivity(), ViewActivity.class);

        // The viewer receives the index, the clicked view's id and the model state, so it can
        // rebuild the same sorted list; a filtered list is passed only when given.
        intent.putExtra("ADAPTER_TYPE", 1);
        intent.putExtra("ID", id);
        intent.putExtra("ITEM_ID", view.getId());

        Bundle bundle = new Bundle();
        model.saveState(bundle);
        intent.putExtra("ContactsDBSortable_state", bundle);

        if (filteredList != null) {
            intent.putExtra("FILTEREDLIST", filteredList);
        }

        intent.putExtra("SHOWEXPIRATION", showExpiration);
        intent.putExtra("FROM_YELLOW_PAGES", pageType == 1);

        // On Lollipop and later the row's fill view is marked pressed before launching; both paths
        // start the viewer with request code 101, which onActivityResult handles.
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View fillView = view.findViewById(R.id.fill_color);
            if (fillView != null)
                fillView.setPressed(true);

            startActivityForResult(intent, 101);
            return;
        }

        startActivityForResult(intent, 101);
    }

    @Override
    public final void onItemChosen(DisplayValue heading) {

        // The chosen heading's length field is used as the category.
        selectYellowCategory(heading.length);
    }

    /**
     * Clears the search text, stores the category for saved state, reapplies the current sort with
     * that category, resets the adapter counts to the new database count with the first row
     * selected, hides the list's search and refocuses the search bar.
     */
    private void selectYellowCategory(int category) {
        clearSearchText();

        yellowPageCategory = category;

        model.applySort(model.sortOrder, ListFragment.getPageSize(), category, false);

        adapter.selectedPosition = 0;
        adapter.totalCount = adapter.database.count;
        adapter.resultCount = adapter.totalCount;
        adapter.notifyDataSetChanged();

        listView.setSearchVisible(false);

        clearSearchText.requestFocus();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Each scroll callback posts a new ScrollRunnable with the current positions, so the work
        // runs after the callback returns.
        view.post(new ScrollRunnable(this, totalItemCount,
                firstVisibleItem, visibleItemCount));
    }

    /**
     * Gets a random ad id, preferring the given category and otherwise a randomly
     * picked category from the list
     *
     * @param categoryList categories to pick from
     * @param catValue     preferred category, negative if there is none
     * @param limit        maximum amount of listings checked when no category has ads
     * @return the found ad id, or -1
     */
    final int pickRandomAdId(ArrayList<ValueWrapper> categoryList, int catValue, int limit) {
        int result = -1;
        // The copy lets random categories be removed without changing the caller's list; a null
        // list yields an empty copy.
        ArrayList<ValueWrapper> list = new ArrayList<ValueWrapper>();

        // create a copy of the categorylist
        if (categoryList == null)
            list = new ArrayList<ValueWrapper>();
        else
            list = new ArrayList<ValueWrapper>(categoryList);

        int[] categoryIndexes = null;

        // The preferred category is used only when it is non-negative, and getCategoryIndexes
        // returns ids only for a category above 0.
        if (catValue >= 0) {
            categoryIndexes = getCategoryIndexes(catValue);
        }

        // if the category has no ads, try other randomly picked categories
        while ((categoryIndexes == null || categoryIndexes.length <= 0)
                && list.size() > 0) {
            // Each pass removes one random category and tries it; the loop ends once a category
            // yields ids or none are left.
            ValueWrapper lengthAndIndex = list.remove(new Random().nextInt(list.size()));

            if (null != (lengthAndIndex)) {
                categoryIndexes = getCategoryIndexes(lengthAndIndex.index);

            }
        }

        // otherwise collect the ads of the first matching listings
        if (categoryIndexes == null || categoryIndexes.length <= 0) {
            // The array starts with limit slots and is trimmed to the slots filled by a matching
            // listing before the final random pick.
            categoryIndexes = new int[limit];
            int key = 0;

            // Fallback: the first limit matched rows are read and the modes known to the banner
            // controller are kept in order.
            ArrayList<Integer> matchIndexList = adapter.getMatchIndexes();
            if (matchIndexList != null) {
                for (int i = 0; i < limit && i < matchIndexList.size(); i++) {
                    int i1 = matchIndexList != null ? matchIndexList.get(i) : i;

                    LookupResult result1 = model.getRow(i1, null, false);

                    if (result1 != null) {
                        int settingIfAny = -1;

                        if (result1 != null) {
                            settingIfAny = result1.mode;
                        }

                        AppSession adClient = AppSession.getInstance();

                        if (adClient.bannerController != null && adClient.bannerController.indexOfId(settingIfAny) != -1) {
                            categoryIndexes[key++] = settingIfAny;
                        }

                    }

                }
            }

            // Trims the array to the filled slots; for example limit 5 with two matching rows
            // leaves length 2.
            categoryIndexes = Arrays.copyOf(categoryIndexes, key);
        }

        // And finally pick a random index of the found good values
        if (categoryIndexes != null && categoryIndexes.length > 0)
            result = categoryIndexes[new Random().nextInt(categoryIndexes.length)];

        return result;
    }

    /**
     * Returns the ad ids of the listings in a given category
     *
     * @param category category to look up
     * @return the ad ids, or null if there are none
     */
    final int[] getCategoryIndexes(int category) {
        ArrayList<Integer> returnList = new ArrayList<Integer>();
        int key = 0;

        // Categories of 0 or less give no positions, so the method returns null.
        if (category > 0) {
            ArrayList<Integer> positions = model.findPositions(category);

            int size = positions.size();

            for (int i = 0; i < size; i++) {
                int index = positions.get(i);

                LookupResult result = model.getRow(index, null, false);

                if (null != result) {
                    int settingIfAny = -1;

                    if (result != null) {
                        settingIfAny = result.mode;
                    }

                    AppSession adClient = AppSession.getInstance();

                    // A row counts when the banner controller knows its mode; repeated modes are
                    // kept, which weights them in the random pick.
                    if (adClient.bannerController != null && adClient.bannerController.indexOfId(settingIfAny) != -1) {
                        returnList.add(key++, settingIfAny);
                    }

                }

            }

        }

        int[] ids = new int[returnList.size()];
        key = 0;

        for (int next : returnList) {
            ids[key++] = next;
        }

        // Null instead of an empty array when nothing matched.
        return key > 0 ? ids : null;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // stub
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // The list reports its expanded group, with -1 when none is expanded.
        int expandedPosition = listView.expandedPosition;
        boolean groupAlreadyExpanded = expandedPosition != -1;

        // signal that an expand is in progress
        expanding = true;

        // When another group within the adapter's groups was expanded, it is collapsed so only one
        // stays open; the standard collapseGroup notifies the collapse listener before returning,
        // so onGroupCollapse sees expanding as true.
        if (groupAlreadyExpanded
                && groupPosition != listView.expandedPosition &&
                (groupPosition < adapter.getGroups().size())) {
            // make sure there is only one expanded group by collapsing
            // the previous expanded group
            listView.collapseGroup(expandedPosition);

            // bring expanded item into view
            listView.scrollTo(groupPosition, 0);
        } else if (pageType == 2) {
            // Blue pages expanding a group with none open clear the search and hide the secondary
            // text.
            clearSearchText();

            ((MainActivity) getActivity()).setSecondaryTextVisible(false);
        }
        // save current expanded group so that it can be recalled and restored
        listView.setLastExpandedPosition(groupPosition);

        // Cleared after the collapse above, so later collapses count as user actions.
        expanding = false;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        if (pageType == 2) {
            clearSearchText();

            // A collapse caused by expanding another group only resets the search bar state; a
            // direct collapse shows the secondary text again and hides the keyboard.
            if (expanding) {
                ((MainActivity) getActivity()).setSearchBarState(0);
            } else {
                ((MainActivity) getActivity()).setSecondaryTextVisible(true);

                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getView().getApplicationWindowToken(), 0);
            }
        }

        // The adapter learns of the collapse, and the list forgets its expanded group.
        if (adapter != null)
            adapter.onGroupCollapsed(groupPosition);

        listView.setLastExpandedPosition(-1);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view,
                                int groupPosition, int childPosition, long id) {
        // When the group has child indexes they are passed as the filtered list with the child
        // position as index; otherwise the row id is used.
        ArrayList<Integer> childIndexes = adapter.getChildIndexes(groupPosition);

        try {
            // Failure to build or send the category event is ignored so the detail view still
            // opens.
            String name = parent.getExpandableListAdapter().getGroup(groupPosition).toString();

            FeatureFlags.sendEvent(getActivity(), "Yellow Pages Category Selected", name, "White Pages");
        } catch (Exception exc) {
        }

        if (childIndexes != null)
            openDetail(view, childIndexes, childPosition);
        else
            openDetail(view, null, (int) id);

        // Opening a detail view dismisses a popup ad.
        if (popupAd != null)
            popupAd.dismiss();

        return false;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onGroupClick(ExpandableListView parent, View view,
                                int groupPosition, long id) {
        if (pageType == 2)
            clearSearchText();

        // Blue pages, and rows within the group count, toggle their group; rows after the groups
        // are entries and open the detail view.
        if (pageType == 2 || (adapter.getGroups() != null && groupPosition < adapter.getGroups().size())) {
            // clicked on a group, so open the group
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                parent.smoothScrollToPositionFromTop(groupPosition, 0, 0);
            } else {
                parent.smoothScrollToPosition(groupPosition);
            }

            if (parent.isGroupExpanded(groupPosition)) {
                // collapse the open group
                parent.collapseGroup(groupPosition);
            } else {
                // expand the closed group
                parent.expandGroup(groupPosition);

                // Expanding a category outside blue pages sends the category event and moves the
                // fast scroll bar to a random advertised id of that category, or of another one.
                if (pageType != 2) {
                    String name = adapter.getGroup(groupPosition).toString();
                    FeatureFlags.sendEvent(getActivity(), "Yellow Pages Category Selected", name, "White Pages");

                    ArrayList<ValueWrapper> groups = adapter.getGroups();
                    scrollFastBarTo(pickRandomAdId(groups, groups.get(groupPosition).index, adapter.getGroupCount()), true);
                }

            }

            // true to indicate event has negated any other action, click
            // or otherwise
            return true;
        } else {
            // Entry rows come after the groups, so their index is the position minus the group
            // count; for example 3 groups and position 5 give index 2 in the match list.
            ArrayList<Integer> groupMatchListIndexes = adapter.getMatchIndexes();

            if (groupMatchListIndexes != null) {
                // pass the filtered list to the View activity
                if (adapter.getGroups() != null)
                    openDetail(view, groupMatchListIndexes, groupPosition - adapter.getGroups().size());
                else
                    openDetail(view, groupMatchListIndexes, groupPosition);

            } else {
                openDetail(view, null, (int) id);
            }

            return true;
        }

    }

    @Override
    public final boolean consumesClick() {

        // The first back action collapses a visible quick bar; the next one replaces this fragment
        // with the home screen.
        if (quickBar != null && quickBar.getVisibility() == ActionBarLayout.VISIBLE) {
            quickBar.animateExpansion(false);

            return true;
        }

        // The home screen replaces this fragment, tagged with its own title.
        HomeFragment queryFragment = new HomeFragment();

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Replace (operation 2) current fragment by this new one
        fragmentTransaction.replace(R.id.fragment_container, queryFragment, HomeFragment.getTitle());
        fragmentTransaction.commit();

        return true;
    }

    public static String getFragmentTag() {
        return FRAGMENT_TAG;
    }

    @Override
    public final boolean onItemSelected(boolean primary, int id) {

        // Quick bar callback: primary items change the filter, the others change the sort order;
        // only a sort change with id 0 or more returns true.
        boolean opened = false;
        SharedPreferences prefs = getContext().getSharedPreferences(
                "smartlistOptions", Context.MODE_PRIVATE);
        // When set, the search text is cleared after a filter change.
        boolean inactiveClears = prefs.getBoolean("ClearLookupText", false);

        if (primary) {
            String eventLabel = "Filter Option Selected";
            String filter = "";

            switch (id) {
                case 16:
                    filter = "All";
                    break;

                case 3:
                    filter = "Residential";
                    break;

                case 1:
                    filter = "Commercial";
                    break;

                case 2:
                    filter = "Mosdos";
                    break;

                case 0:
                    filter = "Recent";
                    break;

                case 4:
                    filter = "Shuls";
                    break;

                default:
                    filter = "Other";
                    break;

            }

            FeatureFlags.sendEvent(getActivity().getBaseContext(), eventLabel,
                    filter, null);

            // A non-negative filter is applied with the current sort order, the adapter restarts
            // at its first row with the new counts, and an empty search refreshes the rows.
            if (id >= 0) {
                model.applySort(model.sortOrder, id, 0, false);

                adapter.selectedPosition = 0;
                adapter.totalCount = adapter.database.count;
                adapter.resultCount = adapter.totalCount;
                adapter.notifyDataSetChanged();

                if (inactiveClears)
                    clearSearchText();

                listView.setSearchVisible(false);

                adapter.search(getContext(), "");
            }
        } else {
            String eventLabel = "Sort Option Selected";
            String sort = "";
            // Name input without suggestions unless the phone sort switches the field to phone
            // input.
            int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;

            if (id >= 0) {
                opened = true;
                // The new sort keeps the current filter, and the hint follows the new sort order.
                model.applySort(id, model.currentFilter, 0, false);

                // update the search hint
                updateHint();

                switch (id) {
                    case 0:
                        sort = "Default";
                        break;

                    case 1:
                        sort = "Spouse";
                        break;

                    case 2:
                        sort = "Phone";
                        inputType = InputType.TYPE_CLASS_PHONE;
                        break;

                    case 3:
                        sort = "Address";
                        break;

                    case 4:
                        sort = "Company";
                        break;

                    default:
                        break;

                }

                FeatureFlags.sendEvent(getActivity().getBaseContext(),
                        eventLabel, sort, null);
                adapter.selectedPosition = 0;
                adapter.totalCount = adapter.database.count;
                adapter.resultCount = adapter.totalCount;
                adapter.notifyDataSetChanged();

                // Phone sort always clears the search text; other sorts clear it only by
                // preference and otherwise rerun the current text under the new order.
                if (inactiveClears || id == 2) {
                    clearSearchText();
                } else {
                    adapter.search(getContext(), clearSearchText
                            .getText().toString());
                }

                clearSearchText.setInputType(inputType);
            }

        }

        return opened;
    }

    @Override
    public final void onItemChanged(int listing, int page) {
        // Current search text, or empty when there is no search bar.
        String search = "";

        if (clearSearchText != null) {
            search = clearSearchText.getText().toString();
        }

        boolean found = false;

        for (SearchQuery eventQuery : viewEvents) {
            if (eventQuery.listing == listing) {
                found = true;

                // only update when the new view is on a lower page, or on the
                // same page with a longer search text
                if (eventQuery.page <= page
                        && (eventQuery.page != page || eventQuery.search != null && search.length() <= eventQuery.search.length()))
                    continue;

                // Worked cases: stored page 3 and a report on page 1 moves it to page 1; same page
                // 1 with stored "ab" and new "abc" updates it; a report on page 4 leaves it.
                eventQuery.page = page;

                // The search text is kept only for pages 0 and 1.
                if (page < 2)
                    eventQuery.search = search;
            }
        }

        // record the listing so that it is only reported once
        if (!found) {
            SearchQuery eventQuery = null;

            // New entries keep the search text only below page 5.
            if (page < 5)
                eventQuery = new SearchQuery(page, listing, search);
            else
                eventQuery = new SearchQuery(page, listing);

            viewEvents.add(eventQuery);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Entries with a search text use toJson, the others toListingJson; all go in one array
        // request to the analytics endpoint.
        if (viewEvents.size() > 0) {
            AnalyticsClient analyticsClient = new AnalyticsClient(getActivity().getApplication());

            ArrayList<SearchQuery> events = viewEvents;
            JSONArray eventArray = new JSONArray();

            for (SearchQuery eventQuery : events) {
                if (eventQuery.search != null) {
                    eventArray.put(eventQuery.toJson());
                    continue;
                }

                eventArray.put(eventQuery.toListingJson());
            }

            // The endpoint is built from the analytics client's base URL.
            String url = analyticsClient.baseUrl + "/api/android/analytics/unregisteredviews";
            // method 1: POST
            JsonArrayRequest request = new JsonArrayRequest(1, url, eventArray,
                    new UnregisteredViewsListener(analyticsClient), new VolleyErrorLogger(analyticsClient));

            RequestManager volleyQueue = RequestManager.getInstance(analyticsClient.application);
            // The request queue is created on first use from the application context.
            if (volleyQueue.requestQueue == null)
                volleyQueue.requestQueue = Volley.newRequestQueue(RequestManager.appContext.getApplicationContext());

            volleyQueue.requestQueue.add(request);
        }

        // Cleared after sending so a later detach does not send the same views again.
        viewEvents.clear();

    }
}

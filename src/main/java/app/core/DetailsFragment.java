/*
 * Runs an abstract details screen that pages through a list of magazine issues in a ViewPager,
 * with a bottom sheet footer of action buttons for the issue on screen. onCreate reads the section
 * that newInstance3 stored in the arguments and opens an event log. onCreateView picks the list to
 * page, wires the pager and the activity's hidden detail view with its buttons, then selects the
 * starting page. Each page selection binds the issue through subclass hooks, shows only the
 * buttons whose lists have entries, marks the issue as saved and logs a view. Tapping an action
 * button lists its entries in a link container, and buildActionIntent turns the last selected
 * action and an entry index into an intent. onAttach takes the frame's coordinator behavior away
 * and onDetach puts it back.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.nortetec.elist.magazine.MagazineMainActivity;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public abstract class DetailsFragment extends ClickableFragment
        implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Tag returned by getFragmentTag.
     */
    private static String fragmentTag = "DetailsViewFragment";
    /**
     * Bundle key under which newInstance3 stores the section and onCreate reads it back, so both
     * must use this same key.
     */
    private static String argumentKey = "magazine";
    protected BottomSheetBehavior bottomSheet;
    protected AbstractPagerAdapter adapter;
    protected ViewPager viewPager;
    /**
     * The pages being shown. onPageSelected, onClick and buildActionIntent index it by the pager's
     * current item, so every page index must be valid in this list.
     */
    public ArrayList<MagazineIssue> items;
    protected View detailView;
    private String defaultTitle = "Magazine Detail";
    /**
     * These buttons are looked up in the activity's hidden detail view, not in this fragment's own
     * layout.
     */
    private ImageButton smartlistButton, dialButton, smsButton,
            mapButton, emailButton, websiteButton, shareButton;
    TextView titleView;
    private LinearLayout linkContainer, footerLayout;
    /**
     * Set by onCreateOptionsMenu and null until then; onPageSelected handles the null case by
     * posting the menu update.
     */
    Menu menu;

    /**
     * Created anew in each onCreate and released in onDestroy.
     */
    private SmartPageEventLog tracker;
    /**
     * Entries shown in the link container; replaced by a fresh ActionRow each time showActionLinks
     * runs.
     */
    private ActionRow actionItems;
    /**
     * Id of the last action button that opened the link container. onClick compares taps against
     * it to close the container, and buildActionIntent switches on it.
     */
    private int selectedActionId;
    private FocusStateListener focusListener;
    private MagazineSheetCallback sheetCallback;
    /**
     * The frame's coordinator behavior while it is taken away; non-null means onDetach still has
     * to restore it.
     */
    private CoordinatorLayout.Behavior savedBehavior;
    /**
     * Set by onPageSelected so onCreateView knows whether setCurrentItem already fired the
     * listener and the first page is bound.
     */
    private boolean pageSelected = false;
    MagazineSection args;

    /**
     * Builds the fragment through the public no-argument constructor of type, so every subclass
     * needs one, and stores args under argumentKey. Reflection exceptions go to the caller. The
     * cast to T matches because the instance is made from type.
     */
    public static <T extends DetailsFragment> T newInstance3(Class<T> type, MagazineSection args)
            throws IllegalAccessException, java.lang.InstantiationException,
            NoSuchMethodException, InvocationTargetException {
        DetailsFragment details = type.getConstructor().newInstance();
        Bundle bundle = new Bundle();
        bundle.putParcelable(argumentKey, args);
        details.setArguments(bundle);
        return (T) details;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and menu stays null.
        setHasOptionsMenu(true);

        String trackerName;
        // Precondition: the fragment was built by newInstance3; otherwise getArguments returns
        // null here.
        args = getArguments().getParcelable(argumentKey);
        // Type 2 logs to the classifieds log, 3 to the notifications log, and any other value to
        // the smartpages log.
        switch (args.spec.type) {
            case 2:
                trackerName = "classifieds_tracker";
                break;
            case 3:
                trackerName = "notifications_tracker";
                break;
            default:
                trackerName = "smartpages_tracker";
        }
        tracker = new SmartPageEventLog(trackerName);
        Context context = getContext();
        // the store is created on the first open only
        if (tracker.openCount == 0) {
            tracker.dbHelper = new GeoCacheDatabase(context);
        }
        // Each onCreate counts one open, paired with tracker.release() in onDestroy.
        tracker.openCount++;

        // Lets vector drawables be loaded from resources through the compat library.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_issue_view, container, false);

        if (view != null) {
            // post defers the runnable until the view is attached and has gone through its first
            // layout pass.
            view.post(new LayoutRunnable(this, view));
        }

        AppBarLayout appBar = getActivity().findViewById(R.id.appbar);
        //hide tab bar
        TabLayout featuredTabs = appBar.findViewById(R.id.tabs);
        featuredTabs.setVisibility(View.GONE);

        //set items
        items = args.searchMatches == null ? args.filteredItems : args.searchMatches;
        // Starting page; items.get(defaultOrder) below requires it to be a valid index into items.
        int defaultOrder = args.defaultOrder;

        // Runs before setAdapter below reads the adapter field.
        setupContent();

        viewPager = view.findViewById(R.id.issue_view);
        // The true flag makes the pager draw pages in reverse order. Alpha examples: position 0
        // gives 1, 0.5 gives 0.5, and 1 or more in either direction gives 0.
        viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Pages fade as they move away from the middle.
                page.setAlpha(1f - Math.min(1f, Math.abs(position)));
            }
        });
        viewPager.setAdapter(adapter);

        // On tablets the button shows; on phones it is INVISIBLE, which keeps its layout space.
        if (((MagazineMainActivity) getActivity()).fab != null) {
            ((MagazineMainActivity) getActivity()).fab.setVisibility(
                    FeatureFlags.isTablet() ? View.VISIBLE : View.INVISIBLE);
        }

        // This view belongs to the activity, not the fragment, and is only made visible here.
        detailView = ((MagazineMainActivity)getActivity()).hiddenView;
        detailView.setVisibility(View.VISIBLE);
        footerLayout = detailView.findViewById(R.id.footer_layout);
        smartlistButton = detailView.findViewById(R.id.smartlist_button);
        dialButton = detailView.findViewById(R.id.call_button);
        smsButton = detailView.findViewById(R.id.sms_button);
        mapButton = detailView.findViewById(R.id.map_button);
        emailButton = detailView.findViewById(R.id.email_button);
        websiteButton = detailView.findViewById(R.id.website_button);
        shareButton = detailView.findViewById(R.id.share_button);
        titleView = detailView.findViewById(R.id.title_view);
        linkContainer = detailView.findViewById(R.id.link_container);
        actionItems = new ActionRow();

        viewPager.addOnPageChangeListener(this);

        if (((MagazineMainActivity) getActivity()).fab != null)
            ((MagazineMainActivity) getActivity()).fab.
                    setOnClickListener(this);

        // BottomSheetBehavior.from throws IllegalArgumentException unless detailView's layout
        // params carry a BottomSheetBehavior in a CoordinatorLayout.
        bottomSheet = BottomSheetBehavior.from(detailView);
        FeatureFlags.isTablet();
        // With a peek height of 0, the collapsed sheet shows nothing.
        bottomSheet.setPeekHeight(0);
        // The focus listener is only registered on phones; onDetach removes it.
        if (!FeatureFlags.isTablet()) {
            focusListener = new FocusStateListener(this);
            detailView.getViewTreeObserver().addOnGlobalFocusChangeListener(focusListener);
        }

        if (((MagazineMainActivity)getActivity()).fab != null) {
            CoordinatorLayout.MarginLayoutParams fabParams =
                    (CoordinatorLayout.MarginLayoutParams) ((MagazineMainActivity) getActivity()).fab.getLayoutParams();
            fabParams.setMargins(fabParams.leftMargin, fabParams.topMargin,
                    fabParams.rightMargin, fabParams.bottomMargin);
            ((MagazineMainActivity) getActivity()).fab.setLayoutParams(fabParams);
        }

        CoordinatorLayout.MarginLayoutParams footerParams =
                (CoordinatorLayout.MarginLayoutParams) footerLayout.getLayoutParams();
        footerParams.setMargins(footerParams.leftMargin, footerParams.topMargin,
                footerParams.rightMargin, footerParams.bottomMargin);
        footerLayout.setLayoutParams(footerParams);

        // Runs before the first page is selected, so whatever it prepares is in place when
        // onPageSelected calls bindItem.
        initViews(view);
        viewPager.setCurrentItem(defaultOrder);
        // ViewPager fires onPageSelected only when the index changes. With defaultOrder 3 the
        // listener has already run and pageSelected is true; with defaultOrder 0 nothing fired, so
        // the page is bound here.
        if (!pageSelected) onPageSelected(defaultOrder);
        MagazineIssue item = items.get(defaultOrder);
        // The screen name is the spec name plus " Detail", or just " Detail" when spec is null.
        FeatureFlags.sendScreenViewWithDimension(getContext(),
                ((args.spec != null ? args.spec.name : "")+" Detail"), item.title);
        // Registered after the first page is bound; onDetach removes it.
        sheetCallback = new MagazineSheetCallback(this);
        bottomSheet.addBottomSheetCallback(sheetCallback);
        smartlistButton.setOnClickListener(this);
        dialButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        mapButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        websiteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        return view;
    }

    protected abstract void bindItem(MagazineIssue magazineItem);

    public abstract void setupContent();

    protected abstract void initViews(View view);

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        pageSelected = true;
        MagazineIssue item = items.get(viewPager.getCurrentItem());
        bindItem(item);
        titleView.setText(item.title);

        // Each button shows only when its list has a first entry. Smartlist uses sections, dial
        // uses issueLinks, SMS uses authors, map uses credits, email uses editors, and website
        // uses categories. Share is never hidden here.
        smartlistButton.setVisibility(activeButton(item.sections) != null ? View.VISIBLE : View.GONE);
        dialButton.setVisibility(activeButton(item.issueLinks) != null ? View.VISIBLE : View.GONE);
        smsButton.setVisibility(activeButton(item.authors) != null ? View.VISIBLE : View.GONE);
        mapButton.setVisibility(activeButton(item.credits) != null ? View.VISIBLE : View.GONE);
        emailButton.setVisibility(activeButton(item.editors) != null ? View.VISIBLE : View.GONE);
        websiteButton.setVisibility(activeButton(item.categories) != null ? View.VISIBLE : View.GONE);
        // Each button's cell, which holds its word under it, shows with the button.
        for (int i = 0; i < footerLayout.getChildCount(); i++) {
            // Assumes each footer child is a ViewGroup whose first child is the button. A cell
            // whose button is GONE becomes GONE too.
            ViewGroup cell = (ViewGroup) footerLayout.getChildAt(i);
            cell.setVisibility(cell.getChildAt(0).getVisibility());
        }

        // Clears the previous page's entries and closes the link container, so stale links never
        // show for the new page.
        actionItems.links.clear();
        linkContainer.setVisibility(View.GONE);
        boolean isAdded = SmartListApp.getStatusHelper().hasSmartPage(item.id);
        MenuItem saveToSmartlist = menu != null ? menu.findItem(R.id.save_to_smartlist) : null;
        if (saveToSmartlist != null) {
            saveToSmartlist.setVisible(!isAdded);
        } else {
            // The menu is not created yet, so ItemVisibilityRunnable is posted to this thread's
            // looper to run after the current work.
            new Handler().post(new ItemVisibilityRunnable(this, isAdded));
        }
        // The first view of an issue saves it and drops its id from selectedIds. remove with the
        // int id would pick the index overload, so indexOf converts the id to a position first.
        if (!isAdded) {
            int id = item.id;
            SmartListApp.getStatusHelper().saveSmartPage(id);
            if (args.selectedIds != null && args.selectedIds.contains(id))
                args.selectedIds.remove(args.selectedIds.indexOf(id));
        }
        // Logs on every selection, so swiping back to a page logs it again.
        tracker.logAction(item, "view");
        FeatureFlags.sendEventWithDimension(getContext(), (args.spec != null ? args.spec.name : ""),
                "Viewed Item Detail", String.valueOf(item.id), item.title);
    }


    @Override
    public void onPageScrollStateChanged(int state) {
        if (((MagazineMainActivity) getActivity()).fab == null) return;
        // State 1 is dragging and 0 is idle; settling (2) changes nothing. An expanded sheet keeps
        // the button hidden when the pager stops.
        switch (state) {
            case 1: // dragging
                ((MagazineMainActivity)getActivity()).fab.hide();
                break;
            case 0: // idle
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                    ((MagazineMainActivity)getActivity()).fab.show();
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Already holding a behavior means it was taken away before; reading it again would store
        // null and lose the original.
        if (savedBehavior != null) return;
        AppBarLayout appBar = getActivity().findViewById(R.id.appbar);
        // Expands the app bar with animation.
        appBar.setExpanded(true, true);
        FrameLayout frame = getActivity().findViewById(R.id.framework_frame);
        CoordinatorLayout.LayoutParams params =
                (CoordinatorLayout.LayoutParams) frame.getLayoutParams();
        savedBehavior = params.getBehavior();
        // The frame has no coordinator behavior while this fragment is attached; onDetach restores
        // the saved one.
        params.setBehavior(null);
        frame.setLayoutParams(params);
        frame.requestLayout();
    }

    @Override
    public void onDestroy() {
        tracker.release();
        // An empty but non-null query clears the search matches, so the next list falls back to
        // filteredItems. A null query leaves the matches as they are.
        if (args.searchQuery != null && args.searchQuery.isEmpty()) args.searchMatches = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the listeners from onCreateView and the behavior swap from onAttach. Each field
        // is nulled, so a second detach does nothing.
        if (detailView != null && focusListener != null) {
            detailView.getViewTreeObserver().removeOnGlobalFocusChangeListener(focusListener);
            focusListener = null;
        }
        if (bottomSheet != null && sheetCallback != null) {
            bottomSheet.removeBottomSheetCallback(sheetCallback);
            sheetCallback = null;
        }
        if (savedBehavior != null) {
            FrameLayout frame = getActivity().findViewById(R.id.framework_frame);
            CoordinatorLayout.LayoutParams params =
                    (CoordinatorLayout.LayoutParams) frame.getLayoutParams();
            params.setBehavior(savedBehavior);
            frame.setLayoutParams(params);
            frame.requestLayout();
            savedBehavior = null;
        }
    }

    /**
     * Returns the first entry, or null for a null or empty list; callers treat null as "hide the
     * button".
     */
    protected Pair2 activeButton(ArrayList<Pair2> items) {
        return items != null && items.size() > 0 ? items.get(0) : null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        MagazineIssue item = items.get(viewPager.getCurrentItem());
        Intent intent = null;

        // Taps on details_body do nothing and build no intent.
        if (id != R.id.details_body) {
            // A second tap on the same action button while its list is open closes the list.
            // Tapping call and then email replaces the list. Share, smartlist and title taps never
            // set selectedActionId, so they never close it.
            if (linkContainer.getVisibility() == View.VISIBLE &&
                    selectedActionId == id) {
                linkContainer.setVisibility(View.GONE);
            } else {
                switch (id) {
                    case R.id.share_button:
                        FeatureFlags.sendEventWithDimension(getContext(),
                                (args.spec != null ? args.spec.name : ""),
                                "Shared", String.valueOf(item.id), item.title);
                        tracker.logAction(item, "share");
                        share(item);
                        break;
                    case R.id.smartlist_button:
                        FeatureFlags.sendEventWithDimension(getContext(),
                                (args.spec != null ? args.spec.name : ""),
                                "Linked to Smartlist", String.valueOf(item.id), item.title);
                        tracker.logAction(item, "smartlist");
                        intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("smartlist://details?id=" + activeButton(item.sections).second));
                        break;
                    case R.id.website_button:
                        selectedActionId = R.id.website_button;
                        showActionLinks(item);
                        break;
                    case R.id.call_button:
                        selectedActionId = R.id.call_button;
                        showActionLinks(item);
                        break;
                    case R.id.email_button:
                        selectedActionId = R.id.email_button;
                        showActionLinks(item);
                        break;
                    case R.id.sms_button:
                        selectedActionId = R.id.sms_button;
                        showActionLinks(item);
                        break;
                    case R.id.map_button:
                        selectedActionId = R.id.map_button;
                        showActionLinks(item);
                        break;
                    default:
                        // any other view, such as the title, toggles the bottom sheet
                        if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                        } else {
                            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                        break;
                }
            }
        }
        // Only the smartlist case sets an intent here. If no app handles it, a short toast
        // replaces the crash.
        if (intent != null) {
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getContext(), getString(R.string.nobrowser_msg), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showActionLinks(MagazineIssue item) {
        // The container is rebuilt from scratch on each call, with one inflated row per entry in
        // the selected list.
        linkContainer.removeAllViews();
        actionItems.links.clear();
        actionItems = new ActionRow(item, selectedActionId);
        linkContainer.setVisibility(View.VISIBLE);
        for (int i = 0; i < actionItems.links.size(); i++) {
            // With a null root the attach flag has no effect; the row is added by addView below.
            View singleItem =
                    ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.fragment_simple_contact_details, null, true);
            ImageView ivicon = singleItem.findViewById(R.id.icon);
            TextView txttitle = singleItem.findViewById(R.id.type);
            TextView txtvalue = singleItem.findViewById(R.id.value);
            ivicon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            if (i >= 0 && i < actionItems.links.size()) {
                ivicon.setImageDrawable(actionItems.icon);
                txttitle.setText((String) actionItems.links.get(i).first);

                // String values are parsed as HTML with clickable links. The auto-link mask is 0
                // during setText, so Linkify does not rewrite the HTML links. Setting ALL
                // afterwards only affects later setText calls.
                if (actionItems.links.get(i).second instanceof String) {
                    txtvalue.setAutoLinkMask(0);
                    txtvalue.setText(Html.fromHtml((String) actionItems.links.get(i).second));
                    txtvalue.setMovementMethod(LinkMovementMethod.getInstance());
                    txtvalue.setAutoLinkMask(Linkify.ALL);
                } else if (actionItems.links.get(i).second instanceof Integer) {
                    // An Integer value is taken as a string resource id by setText(int).
                    txtvalue.setText((Integer) actionItems.links.get(i).second);
                }
            }
            // Each row's listener gets the current ActionRow and the entry's index, which matches
            // the entry's position in the issue's list.
            singleItem.setOnClickListener(new IntentLaunchClickListener(actionItems, i));
            singleItem.requestFocus();
            linkContainer.addView(singleItem);
        }
    }

    protected abstract void share(MagazineIssue item);

    /**
     * which is an entry index into the list that belongs to selectedActionId. For share or an
     * unset id the result is null.
     */
    Intent buildActionIntent(int which) {
        MagazineIssue item = items.get(viewPager.getCurrentItem());
        Intent intent = null;
        switch (selectedActionId) {
            case R.id.call_button:
                FeatureFlags.sendEventWithDimension(getContext(),
                        (args.spec != null ? args.spec.name : ""),
                        "Dialed", String.valueOf(item.id), item.title);
                tracker.logAction(item, "dial");
                intent = new Intent(Intent.ACTION_DIAL,
                        Uri.fromParts("tel", (String) (item.issueLinks != null && item.issueLinks.size() > which
                                ? item.issueLinks.get(which) : null).second, null));
                break;
            case R.id.email_button:
                FeatureFlags.sendEventWithDimension(getContext(),
                        (args.spec != null ? args.spec.name : ""),
                        "Emailed", String.valueOf(item.id), item.title);
                tracker.logAction(item, "email");
                intent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", (String) (item.editors != null && item.editors.size() > which
                                ? item.editors.get(which) : null).second, null));
                break;
            case R.id.website_button:
                FeatureFlags.sendEventWithDimension(getContext(),
                        (args.spec != null ? args.spec.name : ""),
                        "Visited Website", String.valueOf(item.id), item.title);
                tracker.logAction(item, "web");
                String weburl = (String) (item.categories != null && item.categories.size() > which
                        ? item.categories.get(which) : null).second;
                if (!weburl.startsWith("http")) {
                    weburl = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? "https://" : "http://") + weburl;
                }
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(weburl));
                break;
            case R.id.map_button:
                FeatureFlags.sendEventWithDimension(getContext(),
                        (args.spec != null ? args.spec.name : ""),
                        "Mapped", String.valueOf(item.id), item.title);
                // A geo:0,0 URI with q= asks a maps app to search for the entry's value.
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("geo:0,0?q=" + (item.credits != null && item.credits.size() > which
                                ? item.credits.get(which) : null).second));
                tracker.logAction(item, "map");
                // Restricts the intent to that one package, so only that app can resolve it.
                intent.setPackage("com.google.android.apps.maps");
                break;
            case R.id.sms_button:
                FeatureFlags.sendEventWithDimension(getContext(),
                        (args.spec != null ? args.spec.name : ""),
                        "Texted", String.valueOf(item.id), item.title);
                tracker.logAction(item, "sms");
                intent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("sms", (String) (item.authors != null && item.authors.size() > which
                                ? item.authors.get(which) : null).second, null));
                break;
            case R.id.smartlist_button:
                FeatureFlags.sendEventWithDimension(getContext(),
                        (args.spec != null ? args.spec.name : ""),
                        "Linked to Smartlist", String.valueOf(item.id), item.title);
                tracker.logAction(item, "smartlist");
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("smartlist://details?id=" + (item.sections != null && item.sections.size() > which
                                ? item.sections.get(which) : null).second));
                break;
            default:
                break;
        }
        return intent;
    }

    /**
     * Holds the icon and the entries shown for one action button. The entries are copied in order,
     * so index i here matches index i in the issue's list.
     */
    final class ActionRow {
        final DetailsFragment fragment = DetailsFragment.this;
        ArrayList<Pair2> links = new ArrayList<>();
        Drawable icon;
        /**
         * Empty row used before any action button is tapped, so the clear in onPageSelected has a
         * list to work on.
         */
        public ActionRow() {/** default constructor */}
        /**
         * An id outside the six action buttons leaves links empty and icon null.
         */
        public ActionRow(MagazineIssue item, int selectedActionId) {
            switch (selectedActionId) {
                case R.id.website_button:
                    icon = getResources().getDrawable(R.drawable.ic_web_shorcut);
                    for (int i = 0; i < item.categories.size(); i++)
                        links.add(i, item.categories != null && item.categories.size() > i ?
                                item.categories.get(i) : null);
                    break;
                case R.id.call_button:
                    icon = getResources().getDrawable(R.drawable.ic_call);
                    for (int i = 0; i < item.issueLinks.size(); i++)
                        links.add(i, item.issueLinks != null && item.issueLinks.size() > i ?
                                item.issueLinks.get(i) : null);
                    break;
                case R.id.email_button:
                    icon = getResources().getDrawable(R.drawable.ic_email);
                    for (int i = 0; i < item.editors.size(); i++)
                        links.add(i, item.editors != null && item.editors.size() > i ?
                                item.editors.get(i) : null);
                    break;
                case R.id.sms_button:
                    icon = getResources().getDrawable(R.drawable.ic_chat);
                    for (int i = 0; i < item.authors.size(); i++)
                        links.add(i, item.authors != null && item.authors.size() > i ?
                                item.authors.get(i) : null);
                    break;
                case R.id.map_button:
                    icon = getResources().getDrawable(R.drawable.ic_mapmode);
                    for (int i = 0; i < item.credits.size(); i++)
                        links.add(i, item.credits != null && item.credits.size() > i ?
                                item.credits.get(i) : null);
                    break;
                case R.id.smartlist_button:
                    icon = getResources().getDrawable(R.drawable.ic_smartlist);
                    for (int i = 0; i < item.sections.size(); i++)
                        links.add(i, item.sections != null && item.sections.size() > i ?
                                item.sections.get(i) : null);
                    break;
            }
        }
    }

    @Override
    public boolean isDismissible() {
        // Builds the page tag with four zero-padded digits, for example item 7 gives "image_0007".
        // The view with that tag is handed to switchTab. The method always returns true after
        // hiding the floating button.
        String tag = String.format("image_%04d", viewPager.getCurrentItem());
        ((MagazineMainActivity)getActivity()).switchTab(false,
                viewPager.getCurrentItem(), viewPager.findViewWithTag(tag), args);
        if (((MagazineMainActivity)getActivity()).fab != null)
            ((MagazineMainActivity)getActivity()).fab.setVisibility(View.GONE);
        return true;
    }

    public static String getFragmentTag() {
        return fragmentTag;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.magazine_items, menu);
        // Kept so onPageSelected can show or hide the save entry.
        this.menu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here; everything goes to the superclass.
        return super.onOptionsItemSelected(item);
    }
}

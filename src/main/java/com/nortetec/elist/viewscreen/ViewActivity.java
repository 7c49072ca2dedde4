/*
 * Shows one or more directory listings in a swipeable pager and runs actions on the listing on
 * screen: share, export to the device contacts, email, call, text and map or web links. onCreate
 * works out what to show from intent extras or a data URI. It either reads the listing from a
 * local database or starts an asynchronous ListingLookup, whose result comes back through
 * onContactSelected. setupPager picks one of two pager adapters by adapterType, and
 * showCurrentListing or showFavoriteListing then records the view and drives the progress view.
 * Listings whose flags equal 14 are handled as unregistered, so their actions go through dialogs
 * shaped by login state and bit 0x20 of the database header's accessFlags.
 */
package com.nortetec.elist.viewscreen;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.SignInButton;
import com.google.android.material.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.ActionTracker;
import app.core.AdEventJson;
import app.core.AnalyticsClient;
import app.core.AppSession;
import app.core.AppBarFocusListener;
import app.core.FeatureFlags;
import app.core.BaseActivity;
import app.core.BasePagerAdapter;
import app.core.ContactDatabase;
import app.core.ClockUtils;
import app.core.LookupResult;
import app.core.ContactInfoFragment;
import app.core.ContactWriter;
import app.core.ContactPagerAdapter;
import app.core.ContactFile;
import app.core.ContactsSortable;
import app.core.CountdownTask;
import app.core.DatabaseInstaller;
import app.core.DialogCancelListener;
import app.core.DismissDialogListener;
import app.core.EventCategory;
import app.core.GeoCacheDatabase;
import app.core.GoogleSignInActivity;
import app.core.IntentLauncherListener;
import app.core.ListingCorrectionActivity;
import app.core.ListingIndex;
import app.core.ListingLookup;
import app.core.ListingPagerAdapter;
import app.core.ListingUtils;
import app.core.Logger2;
import app.core.OpenActivityClickListener;
import app.core.DatabaseCache;
import app.core.OpenMainListener;
import app.core.OpenViewListener;
import app.core.PageChangeListener;
import app.core.PagerTitleTextView;
import app.core.ContactHolder;
import app.core.PostponedTransitionStarter;
import app.core.BaseView;
import app.core.SettingsActivity;
import app.core.OpenActivityOnClick;
import app.core.SmartListApp;
import app.core.TipManager;
import app.core.StartupTimings;
import app.core.ViewPageChangeListener;
import app.core.ViewActionClickListener;
import app.core.WebLoginActivity;
import app.core.ZoomableViewPager;

/**
 * Implements ListingLookup.Callback so that lookups started with this activity as the callback
 * deliver their result to onContactSelected.
 */
public class ViewActivity extends BaseActivity implements ListingLookup.Callback
{
    /**
     * Replaced on every setupPager call; callers must read it after the pager has been rebuilt,
     * not cache it.
     */
    public BasePagerAdapter pagerAdapter;
    public ZoomableViewPager viewPager;
    /**
     * Read from the FROM_YELLOW_PAGES extra; it switches the theme, the title strip background and
     * the navigation bar color in onCreate.
     */
    public boolean fromYellowPages;
    /**
     * Static, so it is shared by every instance and recomputed by each onCreate from the current
     * screen height.
     */
    private static boolean isCompactScreen;
    /**
     * Filter passed to the favorites adapter; onCreate turns an empty list into null, so it is
     * either null or non-empty.
     */
    private ArrayList<Integer> filteredList;
    /**
     * Shared cache from DatabaseCache.getInstance2; onCreate lazily creates its cache and store
     * fields, which other users of the same instance then see.
     */
    private DatabaseCache listingManager;
    /**
     * Sortable set rebuilt from saved or intent state; stays null when its constructor throws
     * NullPointerException, because that exception is caught without finishing.
     */
    private ContactsSortable listingSet;
    /**
     * Page to open first, taken from the "ID" extra with a default of 0; also used as the initial
     * result index.
     */
    private int startPosition;
    /**
     * 1 selects ContactPagerAdapter over listingSet; 3 shows the single contact; any other value
     * shows the contact list. Defaults to 3.
     */
    private int adapterType;
    private boolean loggedIn;
    private BaseView progressView;
    private PagerTitleTextView tabLayout;
    private BaseView compactProgressView = null;
    /**
     * True between onResume and onPause; onBackPressed uses it to choose between the default back
     * handling and a plain finish.
     */
    private boolean resumed;
    /**
     * Height threshold in dp under which the screen may count as compact, together with a boolean
     * resource.
     */
    private int minScreenHeightDp = 480;
    /**
     * openCount grows by one on each onCreate; the tracker's database helper is created only while
     * the count is still zero.
     */
    public ActionTracker tracker = new ActionTracker();
    /**
     * regionId of the last listing recorded as viewed; -1 before any. It stops repeat view records
     * for the same region on consecutive shows.
     */
    private int lastViewedId = -1;
    /**
     * Set by both show methods; onCreate checks it so details are not shown a second time during
     * startup.
     */
    private boolean detailsShown = false;
    /**
     * Runs asynchronous id lookups; onDestroy cancels its in-flight request call.
     */
    private ListingLookup contactLoader = new ListingLookup();
    /**
     * Kept so setupPager can remove the old listener before adding a new one; without that, each
     * rebuild would stack another listener on the pager.
     */
    private ViewPager.OnPageChangeListener pageListener;

    /**
     * Static entry point that lets outside code show the current listing's details on a given
     * instance.
     */
    public static void showDetailsPage(ViewActivity aThis) {
        aThis.showCurrentListing();
    }

    public static void showFavoritePage(ViewActivity aThis) {
        aThis.showFavoriteListing();
    }

    /**
     * Despite its name, this shares the given contact through shareListing.
     */
    public static void showContactPage(ViewActivity viewActivity, ContactHolder contact) {
        viewActivity.shareListing(contact);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stores the start time in milliseconds under "viewScreenSpeed"; onStart removes the entry
        // again.
        StartupTimings.Registry.points.put("viewScreenSpeed", System.nanoTime() / 1000000L);
        super.onCreate(savedInstanceState);
        // Flags are set up from this activity before any later step reads FeatureFlags.
        FeatureFlags.initializeFromActivity(this);
        this.listingManager = DatabaseCache.getInstance2(this);
        Intent intent = this.getIntent();
        this.fromYellowPages = intent.getBooleanExtra("FROM_YELLOW_PAGES", false);
        // The theme must be set before setContentView so the inflated layout picks it up.
        if (this.fromYellowPages) {
            this.setTheme(R.style.YellowPagesTheme);
        }
        this.setContentView(R.layout.activity_view);
        // Postponing the enter transition holds the shared-element animation back until the decor
        // view's pre-draw listener receives the view and this activity.
        if (Build.VERSION.SDK_INT >= 21) {
            intent.getIntExtra("ITEM_ID", -1);
            if (Build.VERSION.SDK_INT >= 21) {
                View startingView = this.getWindow().getDecorView();
                if (startingView != null) {
                    this.postponeEnterTransition();
                    startingView.getViewTreeObserver().addOnPreDrawListener(new PostponedTransitionStarter(startingView, this));
                }
            }
        }

        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        ActionBar actionBar = this.getSupportActionBar();
        // Assumes setSupportActionBar made an action bar available; the up arrow goes to
        // OpenMainListener, not to back handling.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.show();
        toolbar.setNavigationOnClickListener(new OpenMainListener(this));
        this.viewPager = this.findViewById(R.id.view_pager);
        this.tabLayout = this.findViewById(R.id.view_title_strip);
        // On non-tablets a global focus listener is attached to the root view; tablets skip it.
        if (!FeatureFlags.isTablet()) {
            View rootView = this.findViewById(R.id.view_root).getRootView();
            rootView.getViewTreeObserver().addOnGlobalFocusChangeListener(new o.AppBarFocusListener(this));
        }

        // Each theme gets its own fixed navigation bar color; setNavigationBarColor exists only
        // from SDK 21, hence the version checks.
        if (this.fromYellowPages) {
            this.tabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.yellow_pages_tab_background));
            if (Build.VERSION.SDK_INT >= 21) {
                Window baseColor = this.getWindow();
                this.getResources();
                baseColor.setNavigationBarColor(-24576);
            }
        } else if (Build.VERSION.SDK_INT >= 21) {
            Window baseColor = this.getWindow();
            this.getResources();
            baseColor.setNavigationBarColor(-14575885);
        }

        this.progressView = this.findViewById(R.id.event_category_refresh);
        // The progress view starts visible and is later updated by showFor or by its task state.
        this.progressView.setVisibility(View.VISIBLE);

        try {
            Bundle consumed;
            // Saved instance state wins over the intent's bundle, so a recreated activity restores
            // the set as it was saved rather than as first launched.
            if (savedInstanceState == null) {
                consumed = intent.getBundleExtra("ContactsDBSortable_state");
            } else {
                consumed = savedInstanceState;
            }

            this.listingSet = new ContactsSortable(this, consumed);
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        } catch (NullPointerException e) {
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }

        this.startPosition = intent.getIntExtra("ID", 0);
        this.adapterType = intent.getIntExtra("ADAPTER_TYPE", 3);
        ArrayList<ContactHolder> contactsList = intent.getParcelableArrayListExtra("CONTACT_ARRAY");
        ContactHolder contact = intent.getParcelableExtra("CONTACT");
        this.filteredList = intent.getIntegerArrayListExtra("FILTEREDLIST");
        // SHOWEXPIRATION is read and then cleared on the activity's own intent, so a recreation
        // that reads getIntent again does not start ClockUtils a second time.
        boolean enterSuccess = intent.getBooleanExtra("SHOWEXPIRATION", false);
        intent.putExtra("SHOWEXPIRATION", false);

        // Defaults for the data URI paths: no listing id, view action, no raw contact, no code, no
        // link event and an "Unknown" medium.
        int animationViewId = -1;
        String rawId = null;
        String action = "view";
        String googleCode = null;
        boolean loadByKey = false;
        String medium = "Unknown";

        // The data URI is parsed only when neither a single contact nor a contact list came in the
        // extras.
        if (contact == null && contactsList == null && intent.getData() != null) {
            String dataUriDetails = intent.getData().toString();
            // A contacts data row starts SyncScheduler with 12, the same value that
            // onRequestPermissionsResult handles as a request code for reopening through a details
            // URI.
            if (dataUriDetails.startsWith("content://com.android.contacts/data")) {
                ListingUtils.SyncScheduler.start(this, 12);
                medium = "Contacts";
            } else if (dataUriDetails.startsWith("smartlist://details")) {
                try {
                    Uri uri = Uri.parse(dataUriDetails);
                    // A missing or non-numeric id throws here; the catch leaves the id at -1, so
                    // no local read or lookup follows.
                    animationViewId = Integer.parseInt(uri.getQueryParameter("id"));
                    medium = uri.getQueryParameter("medium");
                    if (TextUtils.isEmpty(medium)) {
                        medium = "Unknown";
                    }
                    action = uri.getQueryParameter("action");
                    if (TextUtils.isEmpty(action)) {
                        action = "view";
                    }
                    rawId = uri.getQueryParameter("rawContact");
                    if (TextUtils.isEmpty(rawId)) {
                        rawId = null;
                    }
                    // Every medium except "internal" counts as an opened link and is reported
                    // after loading.
                    loadByKey = !medium.equals("internal");
                } catch (Exception e) { }
            } else if (dataUriDetails.startsWith("http://listings.example/google/") || dataUriDetails.startsWith("https://listings.example/google/")) {
                loadByKey = true;
                googleCode = dataUriDetails.substring(dataUriDetails.indexOf("q/") + 2);
                medium = "Google Deep Link";
            }
        }

        // A numeric id is first resolved from local databases; only when that yields no contact
        // does the asynchronous lookup start.
        if (animationViewId >= 0) {
            // The name index is created lazily and then kept on the shared DatabaseCache.
            if (this.listingManager.cache == null) {
                this.listingManager.cache = new ListingIndex();
            }
            ContactsSortable language = this.listingSet;
            // The index is asked which database holds the id, with the open set's database name
            // given as a hint; it may return null.
            String country = this.listingManager.cache.getDatabaseName(this, animationViewId, language != null ? language.db.dbName : null);
            // A known database name must match the open set; without one, the open set is used if it holds the record
            boolean useListingSet = country != null
                    ? country.equals(language != null ? language.db.dbName : null)
                    : language != null && language.db.findRecordId(animationViewId) >= 0;
            if (useListingSet) {
                // findRecordId gives the record index, mapPosition turns it into the set's sorted
                // position, and getContact reads the contact at that position.
                int viewVersion = language.db.findRecordId(animationViewId);
                contact = language.getContact(language.mapPosition(viewVersion));

                AppSession session = SmartListApp.getAdClientChecked();
                String dbName1 = language.db.dbName;
                // The banner controller gets the database name as search text, but only when both
                // exist.
                if (session.getBannerController() != null && dbName1 != null) {
                    session.bannerController.setSearchText(dbName1);
                }

            } else {
                if (this.listingManager.store == null) {
                    // currentDb is reset whenever a new ContactDatabase is created.
                    this.listingManager.currentDb = null;
                    this.listingManager.store = new ContactDatabase(this.listingManager.appContext);
                }

                // The database is picked by the name the index returned; it may be null when the
                // open set was ruled out.
                ContactFile store = this.listingManager.store.getDatabase(country);

                try {
                    store.open(this);
                    int viewVersion = store.findRecordId(animationViewId);
                    // Only record indexes in the range 0 to dbVersion - 1 build a contact;
                    // anything outside leaves the contact null.
                    contact = viewVersion >= 0 && viewVersion < store.dbVersion ? store.buildContact(viewVersion) : null;

                    AppSession session = SmartListApp.getAdClientChecked();
                    String dbName1 = store.dbName;
                    if (session.getBannerController() != null && dbName1 != null) {
                        session.bannerController.setSearchText(dbName1);
                    }

                } catch (Exception e) {
                    Logger2.warn("Favorites", "Failed to retrieve contact for listingID " + animationViewId);
                }

                if (store != null) {
                    // The database is closed again right after the single read; it is not kept
                    // open for the pager.
                    store.close(this);
                }
            }

            if (contact == null) {
                // No local hit: the id is sent as LISTING_ID_TYPE_NUM, and the answer arrives in
                // onContactSelected.
                this.contactLoader.lookup(this, this, String.valueOf(animationViewId), "LISTING_ID_TYPE_NUM");
            } else if ("export".equals(action)) {
                if (!TextUtils.isEmpty(rawId) && this.isListingRawContact(rawId, animationViewId)) {
                    ContactWriter.deleteTemporaryContact(this, rawId);
                }

                // The value 1 matches the export request code handled in
                // onRequestPermissionsResult; when isEnabled returns false, a "no app" toast is
                // shown instead of exporting.
                if (ListingUtils.SyncScheduler.isEnabled(this, 1)) {
                    this.exportListing(contact);
                } else {
                    Toast.makeText(this, this.getString(R.string.no_app_for_action), Toast.LENGTH_LONG).show();
                }
            }
        } else if (googleCode != null) {
            this.contactLoader.lookup(this, this, googleCode, "LISTING_ID_TYPE_GOOGLE_CODE");
        }

        // The link event label joins the medium, for example "Opened Link Email". The id is sent
        // as text, so it reads "-1" when the link carried a code instead of an id.
        if (loadByKey) {
            String label = "Opened Link " + medium;
            FeatureFlags.sendEventWithDimension(this, label, "Smartlist", Integer.toString(animationViewId), contact != null ? getDisplayAddress(contact) : null);
        }

        this.filteredList = intent.getIntegerArrayListExtra("FILTEREDLIST");
        // An empty filter list becomes null, so adapters never get an empty filter.
        if (this.filteredList != null && this.filteredList.size() <= 0) {
            this.filteredList = null;
        }

        this.loggedIn = !FeatureFlags.getLoginConfirmed().equals("");
        Context applicationContext = this.getApplicationContext();
        // The helper is created only when openCount is still zero, before the count is increased.
        if (this.tracker.openCount == 0) {
            this.tracker.dbHelper = new GeoCacheDatabase(applicationContext);
        }
        this.tracker.openCount++;
        DisplayMetrics objDm = this.getResources().getDisplayMetrics();
        // Height in dp is pixels divided by density, rounded. For example, 1920 px at density 3.0
        // gives 640 dp, which is not compact, while 800 px at 2.0 gives 400 dp, below 480 and
        // compact if the resource flag is also true.
        float Screendp = (float) Math.round((float) objDm.heightPixels / objDm.density);
        isCompactScreen = Screendp < (float) this.minScreenHeightDp && this.getResources().getBoolean(R.bool.compact_view_screen);
        // A single contact takes priority over a contact list. With neither, an empty ContactHolder
        // gives the pager one placeholder page while the lookup runs.
        if (contact != null) {
            this.setupPager(this.filteredList, (ArrayList) null, contact, this.adapterType);
        } else if (contactsList != null) {
            this.setupPager(this.filteredList, contactsList, (ContactHolder) null, this.adapterType);
        } else {
            this.setupPager(this.filteredList, (ArrayList) null, new ContactHolder(), this.adapterType);
        }

        // The title strip is bound only after setupPager has installed the adapter it reads.
        this.tabLayout.bind(this.viewPager, this.pagerAdapter);
        if (isCompactScreen) {
            this.compactProgressView = null;
        }

        ContactFile listingDb = this.getCurrentListing();
        // Title preference: the current listing database's label, then the contact's alias, then
        // the app name.
        String title = listingDb != null ? listingDb.dbLabel : (contact != null ? contact.alias : this.getString(R.string.app_name));
        this.setTitle(title);
        // The result is set to the start page before any swipe, so leaving at once still returns a
        // valid index.
        this.setResultIndex(this.startPosition);
        this.viewPager.setCurrentItem(this.startPosition);
        this.tabLayout.setCurrentItem(this.startPosition);
        // Favorites mode (adapterType 1) uses the sorted-set path; every other mode reads the
        // contact straight from the adapter.
        if (!this.detailsShown) {
            if (this.adapterType == 1) {
                this.showFavoriteListing();
            } else {
                this.showCurrentListing();
            }
        }

        if (enterSuccess) {
            ClockUtils.start(this);
        }

        TypedValue tv = new TypedValue();
        // When the theme resolves this dimension attribute, the tab strip and its container are
        // resized around it; otherwise the layout is left as inflated.
        if (this.getTheme().resolveAttribute(16843499, tv, true)) {
            int barHeight = TypedValue.complexToDimensionPixelSize(tv.data, this.getResources().getDisplayMetrics());
            View tabContainer = this.findViewById(R.id.view_title_strip);
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) tabContainer.getLayoutParams();
            // The strip's height is read before anything changes, so the container height uses the
            // original value.
            int tabHeight = mlp.height;
            // Top margin is twice the bar height, and the container grows by the same amount. A 56
            // px bar and a 48 px strip give a 112 px margin and a 160 px container.
            mlp.topMargin = barHeight << 1;
            tabContainer.setLayoutParams(mlp);
            tabContainer = this.findViewById(R.id.view_tab_container);
            mlp = (ViewGroup.MarginLayoutParams) tabContainer.getLayoutParams();
            mlp.height = (barHeight << 1) + tabHeight;
            tabContainer.setLayoutParams(mlp);
            if (!FeatureFlags.isTablet()) {
                tabContainer.setOnFocusChangeListener(new AppBarFocusListener(this));
            }

        }

        // The tip manager is a lazily created static instance shared across activities; tip 11 is
        // anchored on the title strip.
        if (TipManager.instance == null) {
            TipManager.instance = new TipManager(this);
        }
        TipManager.instance.showTip(this, 11, this.tabLayout);
    }

    /**
     * Looks for a contacts data row, of ContactWriter's MIME type under the given raw contact,
     * whose data1 text begins with the listing id before the first "/". "42/export" matches
     * listing 42. A failed query, a null cursor, no match or a non-numeric prefix all give false.
     */
    private boolean isListingRawContact(String rawId, int listingId) {
        Cursor cursor;
        try {
            cursor = this.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{"data1"}, "raw_contact_id=? AND mimetype=?", new String[]{rawId, ContactWriter.MIME_TYPE}, null);
        } catch (Exception e) {
            return false;
        }
        if (cursor == null) {
            return false;
        }
        try {
            while (cursor.moveToNext()) {
                String data = cursor.getString(0);
                if (!TextUtils.isEmpty(data)) {
                    try {
                        if (Integer.parseInt(data.split("/")[0]) == listingId) {
                            return true;
                        }
                    } catch (NumberFormatException e) { }
                }
            }
        } finally {
            // The cursor is closed in finally, so it is released even on the early return true.
            cursor.close();
        }
        return false;
    }

    /**
     * Builds a new adapter and page listener. Favorites mode wraps listingSet and the filter and
     * ignores both contact arguments; other modes show the single contact for type 3 and the
     * contact list otherwise.
     */
    private void setupPager(ArrayList<Integer> filteredList, ArrayList<ContactHolder> contactsList, ContactHolder contact, int adapterType) {
        // The previous listener is removed first, so each pager has exactly the listener that
        // matches its adapter.
        if (this.pageListener != null) {
            this.viewPager.removeOnPageChangeListener(this.pageListener);
        }
        if (adapterType == 1) {
            this.pagerAdapter = new ContactPagerAdapter(this.getSupportFragmentManager(), this.listingSet, filteredList);
            this.viewPager.setAdapter(this.pagerAdapter);
            this.pageListener = new PageChangeListener(this);
            this.viewPager.addOnPageChangeListener(this.pageListener);
        } else {
            this.pagerAdapter = new ListingPagerAdapter(this.getSupportFragmentManager(), adapterType == 3 ? contact : contactsList);
            this.viewPager.setAdapter(this.pagerAdapter);
            this.pageListener = new ViewPageChangeListener(this);
            this.viewPager.addOnPageChangeListener(this.pageListener);
        }

    }

    /**
     * Shows the listing at the current page from the adapter, points the progress view at that
     * page's contact id and sends a "Viewed Listing" event.
     */
    private void showCurrentListing() {
        this.detailsShown = true;
        ContactFile listingDb = this.getCurrentListing();
        String title = listingDb != null ? listingDb.dbLabel : this.getString(R.string.app_name);
        this.setTitle(title);
        int contactId = this.pagerAdapter.getContactId(this.viewPager.getCurrentItem());
        this.progressView.showFor(contactId);

        ContactHolder contact = this.pagerAdapter.getContact(this.viewPager.getCurrentItem());
        FeatureFlags.sendEventWithDimension(this, "Viewed Listing", String.valueOf(contact.sourceId), null, getDisplayAddress(contact));
        // A view is recorded only for a non-empty contact whose regionId differs from the last
        // recorded one. Showing regions A, A gives one record; A, B, A gives three.
        if (!contact.isEmpty() && contact.regionId != this.lastViewedId) {
            this.lastViewedId = contact.regionId;
            this.tracker.record(contact, "view");
            SmartListApp.getReceiverHelper().logEvent(contact.sourceId, EventCategory.RECENT_VIEWS);
        }

    }

    /**
     * Favorites version: the pager position goes through the adapter's mapping into the set's
     * sorted indices to find a record id. That record's lookup result supplies the contact id used
     * by the progress view.
     */
    private void showFavoriteListing() {
        this.detailsShown = true;
        ContactFile listingDb = this.listingSet.db;
        ContactsSortable listingSet = this.listingSet;
        int mappedPosition = ((ContactPagerAdapter) this.pagerAdapter).mapPosition(this.viewPager.getCurrentItem());
        int id = -1;
        // Positions outside sortedIndices leave the id at -1, so no record is read and the contact
        // id stays -1.
        if (mappedPosition < listingSet.sortedIndices.length && mappedPosition >= 0) {
            id = listingSet.sortedIndices[mappedPosition];
        }

        LookupResult lookupTarget = new LookupResult();
        int contactId = -1;
        if (id >= 0) {
            LookupResult target = listingDb.readRecord(id, lookupTarget);
            if (target != null) {
                contactId = target.mode;
            }
        }

        AppSession adClient = AppSession.getInstance();
        // A contact id known to the banner controller gets showFor; any other id, including -1,
        // schedules the progress view's task instead.
        boolean isAd = adClient.bannerController != null && adClient.bannerController.indexOfId(contactId) != -1;
        if (isAd) {
            this.progressView.showFor(contactId);
        } else {
            this.progressView.taskState.schedule(true, 5000);
        }

        ContactHolder contact = this.pagerAdapter.getContact(this.viewPager.getCurrentItem());
        if (contact != null) {
            FeatureFlags.sendEventWithDimension(this, "Viewed Listing", String.valueOf(contact.sourceId), null, getDisplayAddress(contact));
        }

        // Same consecutive-region rule as showCurrentListing, except that an empty contact is not
        // excluded here.
        if (contact != null && contact.regionId != this.lastViewedId) {
            this.lastViewedId = contact.regionId;
            this.tracker.record(contact, "view");
            SmartListApp.getReceiverHelper().logEvent(contact.sourceId, EventCategory.RECENT_VIEWS);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        if (this.pagerAdapter != null) {
            ContactHolder contact = this.pagerAdapter.getContact(this.viewPager.getCurrentItem());
            // The screen view label is the contact's title, then its details, else null.
            String label = contact.title != null ? contact.title.toString() : (contact.details != null ? contact.details.toString() : null);
            FeatureFlags.sendScreenViewWithDimension(this, "Detail", label);
        }

        // The startup timing entry is removed once the screen has started, so a later start does
        // not find it again.
        if ((Long) StartupTimings.Registry.points.get("viewScreenSpeed") != null) {
            StartupTimings.Registry.points.remove("viewScreenSpeed");
        }

    }

    @Override
    protected void onPause() {
        this.resumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        this.resumed = true;
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        // Closes the set's database and drops the references, so nothing reads a closed database
        // after destroy.
        if (this.listingSet != null) {
            if (this.listingSet.db != null) {
                this.listingSet.db.close(this);
            }

            this.listingSet.db = null;
        }

        this.listingSet = null;
        this.tracker.release();
        // Cancels an in-flight lookup so that no call result is left pending after this activity
        // is gone.
        if (this.contactLoader.request != null && this.contactLoader.request.call != null) {
            this.contactLoader.request.call.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.listingSet != null) {
            // Writes the set's state into the same bundle that onCreate hands to the
            // ContactsSortable constructor on recreation.
            this.listingSet.saveState(outState);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.view_screen, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu == null) {
            return super.onPrepareOptionsMenu(menu);
        } else {
            // A null or empty confirmed login counts as logged out; exactly one of the login and
            // logout items is visible and enabled.
            boolean isLoggedIn = FeatureFlags.getLoginConfirmed() != null && !FeatureFlags.getLoginConfirmed().equals("");
            MenuItem item1 = menu.findItem(R.id.action_login);
            MenuItem item2 = menu.findItem(R.id.action_logout);
            item1.setVisible(!isLoggedIn);
            item1.setEnabled(!isLoggedIn);
            item2.setVisible(isLoggedIn);
            item2.setEnabled(isLoggedIn);
            return super.onPrepareOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The current page's contact is fetched before the switch and used by the correction,
        // export and share items.
        ContactHolder contact = this.pagerAdapter.getContact(this.viewPager.getCurrentItem());
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home goes through onBackPressed, so the current page index is set as the result
                // before leaving.
                this.onBackPressed();
                break;
            case R.id.add:
                // The add item opens the correction screen with no contact, to enter a new
                // listing.
                ListingCorrectionActivity.launch(this, (ContactHolder) null);
                break;
            case R.id.action_correct_listing:
                SmartListApp.getReceiverHelper().logEvent(contact.sourceId, EventCategory.RECENT_ACTIONS);
                ListingCorrectionActivity.launch(this, this.pagerAdapter.getContact(this.viewPager.getCurrentItem()));
                break;
            case R.id.action_add_to_contacts:
                if (ListingUtils.SyncScheduler.isEnabled(this, 1)) {
                    this.exportListing(contact);
                }
                break;
            // The login dialog's sign-in button and cancel button both get listeners that hold the
            // dialog.
            case R.id.action_login: {
                MaterialAlertDialogBuilder nextDialog = new MaterialAlertDialogBuilder(this);
                View currentView = this.getLayoutInflater().inflate(R.layout.login_selection_dialog, (ViewGroup) null);
                nextDialog.setView(currentView);
                nextDialog.setTitle("Log in");
                final AlertDialog dialog = nextDialog.create();
                SignInButton signInButton = currentView.findViewById(R.id.google_login_button);
                signInButton.setOnClickListener(new OpenActivityOnClick(this, dialog));
                Button cancelButton = currentView.findViewById(R.id.cancel_button);
                cancelButton.setOnClickListener(new OpenActivityClickListener(this, dialog));
                dialog.show();
                break;
            }
            case R.id.action_logout: {
                // Login method 0 opens the sign-in activity, 1 opens the web login, and -1 clears
                // the confirmed login locally and creates a new install id. Each activity gets
                // ACTION 0.
                FeatureFlags.getLoginMethod();
                if (FeatureFlags.getLoginMethod() == 0) {
                    Intent loginIntent = new Intent(this.getBaseContext(), GoogleSignInActivity.class);
                    loginIntent.putExtra("ACTION", 0);
                    this.startActivity(loginIntent);
                } else if (FeatureFlags.getLoginMethod() == 1) {
                    Intent loginIntent = new Intent(this.getBaseContext(), WebLoginActivity.class);
                    loginIntent.putExtra("ACTION", 0);
                    this.startActivity(loginIntent);
                } else if (FeatureFlags.getLoginMethod() == -1) {
                    FeatureFlags.setLoginConfirmed(this, "", -1);
                    FeatureFlags.generateInstallId();
                }
                break;
            }
            case R.id.action_view_settings: {
                Intent intent = new Intent(this, SettingsActivity.class);
                this.startActivity(intent);
                break;
            }
            case R.id.action_share:
                SmartListApp.getReceiverHelper().logEvent(contact.sourceId, EventCategory.RECENT_ACTIONS);
                // Registered listings are shared at once. The two events go out together because
                // the chooser returns no outcome.
                if (contact.flags != 14) {
                    this.shareListing(contact);
                    FeatureFlags.sendEventWithDimension(this, "Shared Listing", "Initiated", null, getDisplayAddress(contact));
                    FeatureFlags.sendEventWithDimension(this, "Shared Listing", "Possibly Submitted", null, getDisplayAddress(contact));
                } else if (!FeatureFlags.getLoginConfirmed().equals("")) {
                    this.showUnregisteredDialog(15, 8);
                } else {
                    this.showUnregisteredDialog(14, 8);
                    if (contact != null) {
                        FeatureFlags.sendEventWithDimension(this, "Shared Listing", "Initiated", "Unregistered", getDisplayAddress(contact));
                    }
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Dialog for unregistered share (8) and export (9). Type 14 tells the user the feature is off
     * and offers login; type 15 says features are enabled and offers Continue. Action 9 with type
     * 14 keeps the generic message.
     */
    private void showUnregisteredDialog(int type, int action) {
        String message = "";
        String title = "";
        AlertDialog dialog = new MaterialAlertDialogBuilder(this).create();
        if (type == 14) {
            title = "Unregistered Listing!";
            message = "Unregistered Listing!\nThis function is disabled.\nLog in to Smartlist to enable this feature!";
            switch (action) {
                case 8:
                    message = "Unregistered Listing!\nSharing & other features are disabled.";
                    break;
                default:
                    break;
            }
        } else if (type == 15) {
            title = "Unregistered Listing!";
            message = "Unregistered Listing!\nFeatures have been enabled as you are logged in to Smartlist.";
        }

        this.addDialogButtons(dialog, type, action);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(true);
        dialog.show();
        // For type 15 a CountdownTask runs against the shown dialog once it is visible.
        if (type == 15) {
            (new CountdownTask(this.getBaseContext(), dialog)).execute(new Void[0]);
        }
    }

    /**
     * Positive and negative buttons use AlertDialog's BUTTON_POSITIVE (-1) and BUTTON_NEGATIVE
     * (-2). Types 14 and 15 get different positive buttons, and every type gets the cancel button.
     */
    private void addDialogButtons(AlertDialog dialog, int type, int action) {
        switch (type) {
            case 14: {
                OpenViewListener okListener = new OpenViewListener(this);
                dialog.setButton(-1, "Log in", okListener);
                break;
            }
            case 15: {
                ViewActionClickListener okListener2 = new ViewActionClickListener(this, action);
                dialog.setButton(-1, "Continue", okListener2);
                break;
            }
            default:
                break;
        }

        String cancelTxt = this.getResources().getString(android.R.string.cancel);
        DialogCancelListener cancelListener = new DialogCancelListener(this);
        dialog.setButton(-2, cancelTxt, cancelListener);
    }

    /**
     * Builds a chooser from a plain-text send intent, plus one targeted copy of a second send
     * intent for each app that can take plain text. The copies carry per-app text.
     */
    private void shareListing(ContactHolder contact) {
        List<Intent> targetShareIntents = new ArrayList<>();
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        List<ResolveInfo> resInfos = this.getPackageManager().queryIntentActivities(shareIntent, 131072);
        String description = ContactHolder.toDisplayString(contact);
        String concisetext = description;
        // Long form for apps without a length limit: a header, the listing text and a download
        // footer.
        String textWithHeader = "Sending you this listing from Smartlist.\n\n" + description;
        textWithHeader = textWithHeader + "\n\nFor more details and listings, download the Smartlist app for your phone!\n\nDownload the Smartlist at www.listings.example/downloads.";
        Intent shareSMSIntent = new Intent("android.intent.action.SEND");
        shareSMSIntent.setType("text/x-vcard");
        shareSMSIntent.putExtra("sms_body", description);
        shareSMSIntent.putExtra("android.intent.extra.SUBJECT", "Listing Info from Smartlist");
        shareSMSIntent.putExtra("android.intent.extra.TEXT", textWithHeader);
        shareSMSIntent.addFlags(319291392);
        shareIntent.putExtra("sms_body", description);
        shareIntent.putExtra("android.intent.extra.SUBJECT", "Listing Info from Smartlist");
        shareIntent.putExtra("android.intent.extra.TEXT", textWithHeader);
        shareIntent.addFlags(319291392);

        for (ResolveInfo resInfo : resInfos) {
            String packageName = resInfo.activityInfo.packageName;
            concisetext = description;
            // Packages whose name contains "mms" or "sms" get the short text, with the footer
            // appended only while the total stays under 161. A 90-character listing gives 149 and
            // gets the footer; a 110-character one gives 169 and does not.
            if (packageName.contains("mms") || packageName.contains("sms")) {
                // Keep SMS text within a single message
                if (concisetext.length() + 59 < 161) {
                    concisetext = concisetext + "\nDownload the Smartlist at www.listings.example/downloads";
                }
                shareSMSIntent.putExtra("android.intent.extra.TEXT", concisetext);
                shareSMSIntent.putExtra("sms_body", concisetext);
            } else if (packageName.contains("twitter")) {
                if (concisetext.length() + 23 < 118) {
                    concisetext = concisetext + "\nDownload Smartlist at www.listings.example/downloads";
                }
            } else {
                shareSMSIntent.putExtra("android.intent.extra.TEXT", textWithHeader);
            }

            // One package is left out of the targeted list, so it appears only through the generic
            // chooser intent.
            if (!TextUtils.equals(packageName, "com.facebook.katana")) {
                // The copy is taken after this iteration's extras are set, so later changes to
                // shareSMSIntent do not alter targets already added.
                Intent targetIntent = new Intent(shareSMSIntent);
                targetIntent.setComponent(new ComponentName(resInfo.activityInfo.packageName, resInfo.activityInfo.name));
                targetShareIntents.add(targetIntent);
            }
        }

        Intent chooserIntent = Intent.createChooser(shareIntent, this.getString(R.string.share_listing_title));
        // The targeted intents go into the chooser as its initial intents.
        chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", targetShareIntents.toArray(new Parcelable[0]));
        this.startActivity(chooserIntent);
    }

    @Override
    public void onBackPressed() {
        // The current page becomes the result index before leaving. A paused activity finishes
        // directly instead of using the default back handling.
        this.setResultIndex(this.viewPager.getCurrentItem());
        if (this.resumed) {
            super.onBackPressed();
        } else {
            this.finish();
        }

    }

    /**
     * A non-negative index returns RESULT_OK with arg_contact_index; a negative one returns
     * RESULT_CANCELED.
     */
    public final void setResultIndex(int currentItem) {
        if (currentItem >= 0) {
            Intent result = new Intent();
            result.putExtra("arg_contact_index", currentItem);
            this.setResult(-1, result);
        } else {
            this.setResult(0);
        }

    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Favorites mode reads the set's database, modes 2 and 3 ask the adapter for the file behind
     * the current page, and any other mode gives null.
     */
    public final ContactFile getCurrentListing() {
        ContactFile result = null;
        if (this.adapterType == 1) {
            result = this.listingSet.db;
        } else if (this.adapterType == 3) {
            result = this.pagerAdapter.getFileAt(this.viewPager.getCurrentItem());
        } else if (this.adapterType == 2) {
            result = this.pagerAdapter.getFileAt(this.viewPager.getCurrentItem());
        }

        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, against PERMISSION_GRANTED (0); a denial shows a
        // toast and does nothing else.
        if (grantResults.length > 0 && grantResults[0] == 0) {
            ContactHolder contact = null;
            if (this.pagerAdapter != null) {
                // The contact comes from the current page's fragment arguments under "CONTACT".
                ContactInfoFragment infoFragment = (ContactInfoFragment) this.pagerAdapter.getFragment(this.viewPager.getCurrentItem());
                contact = (ContactHolder) infoFragment.getArguments().get("CONTACT");
            }

            // Request codes map to actions: 0 email, 1 export, 2 and 3 call on phone type 0 or 1,
            // 7 and 8 text on phone type 0 or 1, and 12 reopen from a contacts row.
            switch (requestCode) {
                case 0:
                    this.emailListing(contact);
                    break;
                case 1:
                    this.exportListing(contact);
                    break;
                case 2:
                    this.callOrText(contact, 0, false, false);
                    break;
                case 3:
                    this.callOrText(contact, 1, false, false);
                    break;
                case 7:
                    this.callOrText(contact, 0, true, false);
                    break;
                case 8:
                    this.callOrText(contact, 1, true, false);
                    break;
                case 12: {
                    String rawId = "";
                    String dataUriDetails = this.getIntent().getData().toString();
                    String listingId = null;
                    // The first run of digits in the data URI is taken as the data row _id. For a
                    // URI ending in /123 with no earlier digits, that gives 123.
                    Pattern p = Pattern.compile("(\\d+)");
                    Matcher m = p.matcher(dataUriDetails);
                    if (m.find()) {
                        listingId = m.group();
                    }

                    if (!TextUtils.isEmpty(listingId)) {
                        String[] nameProject = new String[]{"_id", "raw_contact_id", "data1"};
                        String[] whereClause = new String[]{listingId, ContactWriter.MIME_TYPE};
                        Cursor control = this.getContentResolver().query(ContactsContract.Data.CONTENT_URI, nameProject, "_id=? AND mimetype=?", whereClause, null);
                        String action = null;
                        if (control.moveToFirst()) {
                            action = control.getString(control.getColumnIndex("data1"));
                            rawId = control.getString(control.getColumnIndex("raw_contact_id"));
                        }

                        control.close();
                        if (!TextUtils.isEmpty(action)) {
                            // data1 holds "<listing id>/<action>", with the action "view" when
                            // there is no slash. "42/export" with raw contact 7 reopens a details
                            // URI carrying id 42, medium Contacts, action export and raw contact
                            // 7, and then this activity finishes.
                            String[] split = action.split("/");
                            int animationViewId = Integer.parseInt(split[0]);
                            String actionRemaining = split.length > 1 ? split[1] : "view";
                            Intent intent = new Intent();
                            intent.setData(Uri.parse("smartlist://details?id=" + animationViewId + "&medium=Contacts&action=" + actionRemaining + "&rawContact=" + rawId));
                            this.startActivity(intent);
                            this.finish();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        } else {
            Toast.makeText(this, this.getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * A null contact is only logged. Registered listings send both export events and save the
     * contact. Unregistered ones show dialog 15 when logged in, or 14 otherwise, with action code
     * 9.
     */
    private void exportListing(ContactHolder contact) {
        if (contact == null) {
            Log.e("ActivityView", "Null Contact passed!");
        } else {
            SmartListApp.getReceiverHelper().logEvent(contact.sourceId, EventCategory.RECENT_ACTIONS);
            if (contact.flags != 14) {
                FeatureFlags.sendEventWithDimension(this, "Exported Listing", "Initiated", null, getDisplayAddress(contact));
                FeatureFlags.sendEventWithDimension(this, "Exported Listing", "Completed", null, getDisplayAddress(contact));
                ContactWriter.saveContact(this, contact);
                // The current page is set as the result after a successful save.
                this.setResultIndex(this.viewPager.getCurrentItem());
            } else {
                if (!FeatureFlags.getLoginConfirmed().equals("")) {
                    FeatureFlags.sendEventWithDimension(this, "Exported Listing", "Initiated", "Unregistered, Logged In", getDisplayAddress(contact));
                    FeatureFlags.sendEventWithDimension(this, "Exported Listing", "Completed", null, getDisplayAddress(contact));
                    this.showUnregisteredDialog(15, 9);
                } else {
                    this.showUnregisteredDialog(14, 9);
                    if (contact != null) {
                        FeatureFlags.sendEventWithDimension(this, "Exported Listing", "Initiated", "Unregistered", getDisplayAddress(contact));
                    }
                }

            }
        }
    }

    /**
     * Registered listings first leave this screen through onBackPressed and then open a mailto
     * send intent with a fixed body. A missing mail app shows a toast and skips the email event.
     */
    public final void emailListing(ContactHolder contact) {
        boolean error = false;
        if (contact.flags != 14) {
            this.onBackPressed();

            try {
                Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("mailto:" + contact.email.toString()));
                this.getResources();
                String subject = "\n\n\n\n\nSent to you through your listing in Smartlist.";
                intent.putExtra("android.intent.extra.TEXT", subject);
                this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                error = true;
                Toast.makeText(this, this.getString(R.string.no_app_for_action), Toast.LENGTH_SHORT).show();
            }
        } else {
            int dialogType = 14;
            // Dialog type for unregistered listings: 15 when logged in and accessFlags bit 0x20 is
            // set, 16 when the bit is set but nobody is logged in, 14 otherwise. For example,
            // accessFlags 0x24 has the bit.
            if (!FeatureFlags.getLoginConfirmed().equals("") && this.getCurrentListing() != null && (this.getCurrentListing().dbHeader.accessFlags & 0x20) != 0) {
                dialogType = 15;
            } else if (this.getCurrentListing() != null && (this.getCurrentListing().dbHeader.accessFlags & 0x20) != 0) {
                dialogType = 16;
            }

            this.showUnregisteredAction(dialogType, 3, -1, contact);
        }

        if (!error) {
            this.trackAction("Emailed Listing", contact);
        }

        // The tracker records "email" in every branch, including the unregistered and failed
        // cases.
        this.tracker.record(contact, "email");
    }

    /**
     * phoneType picks which number formatPhoneNumber returns. textOnly wins over whatsappOnly, and
     * with neither set the action is a call.
     */
    public final void callOrText(ContactHolder contact, int phoneType, boolean textOnly, boolean whatsappOnly) {
        String action = "Dialed Listing";
        if (textOnly) {
            action = "Texted Listing";
        } else if (whatsappOnly) {
            action = "Whatsapped Listing";
        }

        this.trackAction(action, contact);
        // An analytics event with the listing flags, channel name, device uuid, ad time tag and
        // current database name is sent before the registration check, so it goes out for
        // unregistered listings too.
        AdEventJson event = new AdEventJson(contact.flags, textOnly ? "sms" : (whatsappOnly ? "whatsapp" : "call"), FeatureFlags.getUuid(this), SmartListApp.getAdClientChecked().getTimeTag(), DatabaseCache.getInstance3().getDbName());
        AnalyticsClient client = new AnalyticsClient(this.getApplication());
        client.sendAnalytics(event);
        if (contact.flags != 14) {
            // Action codes 1 call, 2 text and 7 WhatsApp are shared with showUnregisteredAction
            // and launchAction.
            int actionType = textOnly ? 2 : (whatsappOnly ? 7 : 1);
            this.launchAction(actionType, contact.formatPhoneNumber(phoneType, false), contact);
        } else {
            if (!FeatureFlags.getLoginConfirmed().equals("") && this.getCurrentListing() != null && (this.getCurrentListing().dbHeader.accessFlags & 0x20) != 0) {
                this.showUnregisteredAction(15, textOnly ? 2 : (whatsappOnly ? 7 : 1), phoneType, contact);
            } else if (this.getCurrentListing() != null && (this.getCurrentListing().dbHeader.accessFlags & 0x20) != 0) {
                this.showUnregisteredAction(16, textOnly ? 2 : (whatsappOnly ? 7 : 1), phoneType, contact);
            } else {
                this.showUnregisteredAction(14, textOnly ? 2 : (whatsappOnly ? 7 : 1), phoneType, contact);
            }
        }

        this.tracker.record(contact, textOnly ? "sms" : (whatsappOnly ? "whatsapp" : "dial"));
    }

    /**
     * Runs only when hasCallSupport passes; a temporary contact for the number is added before
     * launching. Any launch exception, or an unknown action code, is caught and ends in the "not
     * supported" toast.
     */
    private void launchAction(int actionType, String number, ContactHolder contact) {
        boolean actionLaunched = false;
        if (FeatureFlags.hasCallSupport(this)) {
            ContactInfoFragment.addTempContact(this, contact, number);

            try {
                if (actionType == 1) {
                    this.startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + number)));
                } else if (actionType == 2) {
                    this.startActivity(new Intent("android.intent.action.SENDTO", Uri.parse("sms:" + number)));
                } else if (actionType == 7) {
                    // The number is appended after a fixed "1" in the send URL.
                    String url = "https://api.whatsapp.com/send?phone=1" + number;
                    this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                }
                actionLaunched = true;
            } catch (Exception e) {
            }
        }

        if (!actionLaunched) {
            Toast.makeText(this, "Action not supported!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Registered listings send the event with no category. Unregistered ones use "Unregistered,
     * Logged In" only when logged in and accessFlags bit 0x20 is set, and "Unregistered"
     * otherwise.
     */
    private void trackAction(String name, ContactHolder contact) {
        String category = null;
        if (contact.flags == 14) {
            if (!FeatureFlags.getLoginConfirmed().equals("") && this.getCurrentListing() != null && (this.getCurrentListing().dbHeader.accessFlags & 0x20) != 0) {
                category = "Unregistered, Logged In";
            } else {
                category = "Unregistered";
            }
        }

        FeatureFlags.sendEventWithDimension(this, name, Integer.toString(contact.sourceId), category, getDisplayAddress(contact));
    }

    /**
     * Type 16 explains which feature is off and asks the user to log in. Type 15 prepares the
     * intent that its Continue button launches. Type 14 only explains. Action codes: 1 call, 2
     * text, 3 email, 4 map, 5 website, 6 directions, 7 WhatsApp.
     */
    public final void showUnregisteredAction(int type, int action, int phoneType, ContactHolder contact) {
        String message = "";
        String title = "";
        AlertDialog dialog = new MaterialAlertDialogBuilder(this).create();
        Intent dialActivityIntent = null;
        if (type == 16) {
            title = "Unregistered Listing!";
            message = "Unregistered Listing!\nThis function is disabled.\nLog in to Smartlist to enable this feature!";
            switch (action) {
                case 1:
                    message = "Unregistered Listing!\nDialing & other features are disabled.\n" + "Log in to Smartlist to enable these features!";
                    break;
                case 2:
                    message = "Unregistered Listing!\nTexting & other features are disabled.\n" + "Log in to Smartlist to enable these features!";
                    break;
                case 3:
                    message = "Unregistered Listing!\nEmailing & other features are disabled.\n" + "Log in to Smartlist to enable these features!";
                    break;
                case 4:
                case 6:
                    message = "Unregistered Listing!\nMapping & other features are disabled.\n" + "Log in to Smartlist to enable these features!";
                    break;
                case 5:
                    message = "Unregistered Listing!\nThis function is disabled.\nLog in to Smartlist to enable this feature!\n" + "Log in to Smartlist to enable these features!";
                    break;
                case 7:
                    message = "Unregistered Listing!\nWhatsapp & other features are disabled.\n" + "Log in to Smartlist to enable these features!";
                    break;
                default:
                    break;
            }
        } else if (type == 15) {
            title = "Unregistered Listing!";
            message = "Unregistered Listing!\nFeatures have been enabled as you are logged in to Smartlist.";
            switch (action) {
                case 1:
                case 2:
                case 7: {
                    // The call and text intents are built only when hasCallSupport passes;
                    // otherwise Continue gets a null intent.
                    String number = contact.formatPhoneNumber(phoneType, false);
                    if (FeatureFlags.hasCallSupport(this)) {
                        if (action == 1) {
                            dialActivityIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + number));
                        } else if (action == 2) {
                            dialActivityIntent = new Intent("android.intent.action.SENDTO", Uri.parse("sms:" + number));
                        }
                    }
                    // WhatsApp is launched right away, while the dialog is still being built,
                    // instead of through the Continue button.
                    if (action == 7) {
                        String url = "https://api.whatsapp.com/send?phone=1" + number;
                        this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    }
                    break;
                }
                case 3:
                    dialActivityIntent = new Intent("android.intent.action.SENDTO", Uri.parse("mailto:" + contact.email.toString()));
                    break;
                case 4: {
                    // Address lines are joined with commas and URI-encoded for a geo query; the
                    // isBlackBerry check picks a maps URI form instead.
                    String addressString = DatabaseInstaller.ItemStrings.format(contact, 4).trim();
                    String encoded = Uri.encode(addressString.replace('\n', ','));
                    if (encoded != null) {
                        addressString = encoded;
                    }

                    if (FeatureFlags.isBlackBerry()) {
                        dialActivityIntent = new Intent("android.intent.action.VIEW", Uri.parse("maps:?address=" + addressString));
                    } else {
                        dialActivityIntent = new Intent("android.intent.action.VIEW", Uri.parse("geo:0,0?q=" + addressString));
                    }
                    break;
                }
                case 5: {
                    String website = contact.website.toString();
                    int index;
                    // Pull the link target out of an HTML anchor
                    if ((index = website.indexOf("href=\"") + 6) > 6) {
                        int end = website.indexOf("\"", index);
                        website = end >= 0 ? website.substring(index, end) : website.substring(index);
                    }

                    // A link without a scheme gets "https://" on SDK 21 and later, and "http://"
                    // before that. fromHtml then decodes HTML entities in the URL.
                    String url = !website.startsWith("http")
                            ? (Build.VERSION.SDK_INT >= 21 ? "https://" : "http://") + website
                            : website;

                    dialActivityIntent = new Intent("android.intent.action.VIEW", Uri.parse(Html.fromHtml(url).toString()));
                    break;
                }
                case 6: {
                    // Directions use the address with newlines turned into ", ", encoded as the
                    // destination from the current location.
                    String loc = DatabaseInstaller.ItemStrings.format(contact, 4).trim();
                    String encoded = Uri.encode(loc.replace("\n", ", "));
                    if (encoded != null) {
                        loc = encoded;
                    }

                    if (FeatureFlags.isBlackBerry()) {
                        dialActivityIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://maps.google.com?saddr=My+Location&daddr=" + loc));
                    } else {
                        dialActivityIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.google.com/maps?saddr=My+Location&daddr=" + loc));
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (type == 14) {
            title = "Unregistered Listing!";
            message = "Unregistered Listing!\nThis function is disabled.\nLog in to Smartlist to enable this feature!";
            switch (action) {
                case 1:
                    message = "Unregistered Listing!\nDialing & other features are disabled.";
                    break;
                case 2:
                    message = "Unregistered Listing!\nTexting & other features are disabled.";
                    break;
                case 3:
                    message = "Unregistered Listing!\nEmailing & other features are disabled.";
                    break;
                case 4:
                case 6:
                    message = "Unregistered Listing!\nMapping & other features are disabled.";
                    break;
                case 5:
                    message = "Unregistered Listing!\nThis function is disabled.\nLog in to Smartlist to enable this feature!";
                    break;
                case 7:
                    message = "Unregistered Listing!\nWhatsapp & other features are disabled.";
                    break;
                default:
                    break;
            }
        }

        // Buttons are added before show; type 15 also starts a CountdownTask on the shown dialog.
        this.addActionButtons(dialog, type, dialActivityIntent);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(true);
        dialog.show();
        if (type == 15) {
            (new CountdownTask(this, dialog)).execute(new Void[0]);
        }
    }

    /**
     * Type 15 gets Continue, which launches the prepared intent, plus a dismissing cancel. Type 16
     * gets Log in plus cancel. Type 14 gets no buttons and can only be cancelled, since
     * showUnregisteredAction sets it cancelable.
     */
    private void addActionButtons(AlertDialog dialog, int type, Intent dialActivityInstance) {
        switch (type) {
            case 15: {
                IntentLauncherListener okListener = new IntentLauncherListener(this, dialActivityInstance);
                dialog.setButton(-1, "Continue", okListener);
                String clText = this.getResources().getString(android.R.string.cancel);
                DismissDialogListener clListener = new DismissDialogListener(this);
                dialog.setButton(-2, clText, clListener);
                break;
            }
            case 16: {
                OpenViewListener loginListener = new OpenViewListener(this);
                dialog.setButton(-1, "Log in", loginListener);
                String cancelText = this.getResources().getString(android.R.string.cancel);
                DialogCancelListener cancelListener = new DialogCancelListener(this);
                dialog.setButton(-2, cancelText, cancelListener);
                return;
            }
            default:
                break;
        }

    }

    /**
     * Label sent with analytics events: flags 3 gives the fixed text "Residential"; otherwise the
     * title, or the details when the title is empty.
     */
    public static String getDisplayAddress(ContactHolder info) {
        String checkTitle;
        if (info.flags == 3) {
            checkTitle = "Residential";
        } else {
            checkTitle = info.title.toString();
            if (checkTitle.isEmpty()) {
                checkTitle = info.details.toString();
            }
        }

        return checkTitle;
    }

    @Override
    public final void onContactSelected(ContactHolder contact) {
        if (contact == null) {
            Toast.makeText(this, this.getString(R.string.listing_not_found), Toast.LENGTH_SHORT).show();
            this.finish();
        } else {
            // The pager is rebuilt around the found contact and moved to page 0. In favorites mode
            // the adapter is built from listingSet, so the contact itself is not shown by the
            // adapter.
            this.setupPager(this.filteredList, (ArrayList) null, contact, this.adapterType);
            this.tabLayout.bind(this.viewPager, this.pagerAdapter);
            this.tabLayout.setCurrentItem(0);
            this.progressView.showFor(contact.sourceId);
            // Same consecutive-region rule as showCurrentListing for recording the view.
            if (!contact.isEmpty() && contact.regionId != this.lastViewedId) {
                this.lastViewedId = contact.regionId;
                this.tracker.record(contact, "view");
                SmartListApp.getReceiverHelper().logEvent(contact.sourceId, EventCategory.RECENT_VIEWS);
            }
        }

    }
}

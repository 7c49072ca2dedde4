package com.nortetec.elist.search;

import static com.nortetec.elist.search.SearchViewJobsTest.page;
import static com.nortetec.elist.search.SearchViewJobsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetec.elist.R;
import com.nortetec.elist.viewscreen.ViewActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.core.ContactRowHolder;
import app.core.GeoCacheDatabase;
import app.core.MapViewHolder;
import app.core.ViewUtils;
import app.core.DatabaseCache;
import app.core.EventCategory;
import app.core.FeatureFlags;
import app.core.ListingItemHolder;
import app.core.SmartListApp;
import app.core.TipManager;
import stubs.tools.Harness;
import stubs.tools.StubServer;

/** V5 (contacts-app rows) and V6-V14: the actions of the view screen, recents and the reports. */
@RunWith(RobolectricTestRunner.class)
public class SearchViewActionsJobsTest {
    Application app;
    StubServer server;

    /** The phone's contacts provider: keeps what is inserted, answers queries with {@link #rows}. */
    public static final class Contacts extends ContentProvider {
        static final List<ContentValues> inserted = new ArrayList<>();
        static MatrixCursor rows;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return rows; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            values.put("uri", uri.getPath());
            inserted.add(values);
            return ContentUris.withAppendedId(uri, inserted.size());
        }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = Harness.start();
        SearchViewJobsTest.twoLocations(app, false);
        Contacts.inserted.clear();
        Contacts.rows = null;
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        answers(new Intent(Intent.ACTION_CALL, Uri.parse("tel:5555555555")), "com.phone.dialer");
    }

    @After
    public void realExecutor() {
        ShadowPausedAsyncTask.reset();
    }

    void answers(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** The details link the app's own rows and notifications open. */
    static ViewActivity open(int listingId) {
        return view(new Intent(Intent.ACTION_VIEW, Uri.parse("smartlist://details?id=" + listingId + "&medium=internal")));
    }

    /** The detail row of this holder type (the first one: phone slot 0). */
    static <T> T row(ViewActivity activity, Class<T> type, int skip) {
        RecyclerView rows = activity.findViewById(R.id.recyclerViewCompass);
        rows.measure(1080, 4000);
        rows.layout(0, 0, 1080, 4000);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(i);
            if (type.isInstance(holder) && skip-- == 0) return type.cast(holder);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static void tap(RecyclerView.ViewHolder holder, int viewId) {
        holder.itemView.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogText(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void v5_contactsAppRow_reopensAsTheListingsDetailsLink() {
        Contacts.rows = new MatrixCursor(new String[]{"_id", "raw_contact_id", "data1"});
        Contacts.rows.addRow(new Object[]{7, 3, "1002/export"});
        ViewActivity viewer = view(new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.android.contacts/data/7")));
        assertEquals("smartlist://details?id=1002&medium=Contacts&action=export&rawContact=3",
                shadowOf(viewer).getNextStartedActivity().getDataString());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void v6_v14_callSmsWhatsApp_fromThePhoneRow_reportedToTheServer() throws Exception {
        ViewActivity viewer = open(1002);
        ContactRowHolder phone = row(viewer, ContactRowHolder.class, 0);
        tap(phone, R.id.list_item_container);
        Intent call = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:(212) 555-3874", call.getDataString());
        assertTrue(Contacts.inserted.toString().contains("data1=Levi, David"));
        tap(phone, R.id.list_item_share);
        assertEquals("sms:(212) 555-3874", shadowOf(viewer).getNextStartedActivity().getDataString());
        // The text button carries its word under it.
        assertEquals(android.view.View.VISIBLE, ((RecyclerView.ViewHolder) phone).itemView.findViewById(R.id.list_item_share_label).getVisibility());
        tap(row(viewer, ContactRowHolder.class, 1), R.id.list_item_favorite);
        assertEquals("https://api.whatsapp.com/send?phone=1(718) 555-1235", shadowOf(viewer).getNextStartedActivity().getDataString());
        SearchViewJobsTest.waitFor(() -> server.received("/api/android/analytics").size() == 3);
        assertTrue(server.received("/api/android/analytics").get(1).body.contains("\"sms\""));
    }

    @Test
    public void v7_websiteAndEmail_fromTheirRows() {
        ViewActivity viewer = open(1002);
        tap(row(viewer, ListingItemHolder.class, 1), R.id.list_item_container);
        assertEquals("http://levi.example", shadowOf(viewer).getNextStartedActivity().getDataString());
        tap(row(viewer, ListingItemHolder.class, 0), R.id.list_item_container);
        assertEquals("mailto:info@levi.example", shadowOf(viewer).getNextStartedActivity().getDataString());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void v7_mapRow_placesTheListingAtItsCachedGeocode() throws Exception {
        // A phone with Google's services, where an earlier look at this listing geocoded its address.
        Field services = FeatureFlags.class.getDeclaredField("playServicesAvailable");
        services.setAccessible(true);
        services.set(null, true);
        ContentValues cached = new ContentValues();
        cached.put("_id", ViewUtils.FocusUtils.encode("12 Main St\nBrooklyn\nUS"));
        cached.put("latitude", 40712800);
        cached.put("longitude", -74006000);
        new GeoCacheDatabase(app).getWritableDatabase().insert("smartlist_geolookup", null, cached);
        ViewActivity viewer = open(1002);
        MapViewHolder map = row(viewer, MapViewHolder.class, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AsyncTask<?, ?, ?> lookup = (AsyncTask<?, ?, ?>) com.nortetec.elist.main.MainScreenJobsTest.get(map, "geocodeTask");
        assertEquals("lat/lng: (40.7128,-74.006)", lookup.get().toString());
    }

    @Test
    public void v8_share_menu_offersTheListingText() {
        answers(new Intent(Intent.ACTION_SEND).setType("text/plain"), "com.mail");
        ViewActivity viewer = open(1002);
        shadowOf(viewer).clickMenuItem(2131296880);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("com.mail", mail.getComponent().getPackageName());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Sending you this listing from Smartlist.\n\nDavid Levi:\nLevi Pizza\n12 Main St") && text.contains("Store: (212) 555-3874"));
    }

    @Test
    public void v9_addToContacts_menu_writesTheListingToThePhonesContacts() {
        ViewActivity viewer = open(1001);
        shadowOf(viewer).clickMenuItem(2131296572);
        assertEquals("/raw_contacts", Contacts.inserted.get(0).getAsString("uri"));
        String rows = Contacts.inserted.toString();
        assertTrue(rows, rows.contains("data3=Cohen") && rows.contains("data2=Moshe & Rivka") && rows.contains("(732) 363-1234"));

        // A listing whose first phone is a store's: its address is saved as an "other" address.
        Contacts.inserted.clear();
        shadowOf(open(1002)).clickMenuItem(2131296572);
        ContentValues address = Contacts.inserted.stream().filter(v -> StructuredPostal.CONTENT_ITEM_TYPE.equals(v.getAsString("mimetype"))).findFirst().get();
        assertEquals(StructuredPostal.TYPE_OTHER, (int) address.getAsInteger(StructuredPostal.TYPE));
    }

    @Test
    public void v10_longPress_copiesToTheClipboard() {
        ViewActivity viewer = open(1002);
        ((RecyclerView.ViewHolder) row(viewer, ListingItemHolder.class, 0)).itemView.findViewById(R.id.list_item_container).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("info@levi.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        ((RecyclerView.ViewHolder) row(viewer, ContactRowHolder.class, 0)).itemView.findViewById(R.id.list_item_container).performLongClick();
        assertEquals("(212) 555-3874", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void v12_unregisteredListing_actionsGated_untilLoggedInWhereTheLocationAllows() {
        ViewActivity viewer = open(1004);
        assertEquals("Gold", page(viewer).title.toString());
        shadowOf(viewer).clickMenuItem(2131296880);
        assertNull(shadowOf(viewer).getNextStartedActivity());
        assertEquals("Unregistered Listing!\nSharing & other features are disabled.", dialogText((AlertDialog) ShadowDialog.getLatestDialog()));
        tap(row(viewer, ListingItemHolder.class, 0), R.id.list_item_container);
        assertEquals("Unregistered Listing!\nEmailing & other features are disabled.", dialogText((AlertDialog) ShadowDialog.getLatestDialog()));

        DatabaseCache.getInstance3().getCurrentDb().dbHeader.accessFlags = 0x20;
        FeatureFlags.setLoginConfirmed(app, "sara@gold.example", -1);
        tap(row(viewer, ListingItemHolder.class, 0), R.id.list_item_container);
        AlertDialog enabled = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Unregistered Listing!\nFeatures have been enabled as you are logged in to Smartlist.", dialogText(enabled));
        enabled.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("mailto:gold@sara.example", shadowOf(viewer).getNextStartedActivity().getDataString());
        tap(row(viewer, ListingItemHolder.class, 1), R.id.list_item_container);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://gold.example", shadowOf(viewer).getNextStartedActivity().getDataString());
    }

    @Test
    @org.robolectric.annotation.Config(application = com.nortetec.elist.main.MainScreenJobsTest.App.class)
    public void v13_recentViews_fromTheDrawer_listTheViewedListing_openIt_andClear() {
        app.getSharedPreferences("smartlistOptions", 0).edit().putInt("RecentType", 0).commit();
        open(1001);
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        com.nortetec.elist.main.MainActivity main = com.nortetec.elist.main.MainScreenJobsTest.main(null);
        app.core.LocationNavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals("Recents", nav.getMenu().findItem(R.id.nav_favorites).getTitle().toString());
        com.nortetec.elist.main.MainScreenJobsTest.tapItem(nav, nav.getMenu().findItem(R.id.nav_favorites));
        EventCategory recents = Robolectric.buildActivity(EventCategory.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = recents.findViewById(2131296605);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Cohen, Moshe & Rivka", ((TextView) list.getAdapter().getView(0, null, list).findViewById(2131296956)).getText().toString());
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(recents).getNextStartedActivity();
        assertEquals(2, open.getIntExtra("ADAPTER_TYPE", 0));
        assertEquals("Cohen", page(view(open)).title.toString());

        shadowOf(recents).clickMenuItem(2131296475);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, SmartListApp.getReceiverHelper().loadFavorites(null).size());
    }

    @Test
    @org.robolectric.annotation.Config(application = com.nortetec.elist.main.MainScreenJobsTest.App.class)
    public void v14_unregisteredListingShownInTheWhitePages_reportedWhenTheListCloses() throws Exception {
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        TipManager.instance = null;
        com.nortetec.elist.main.MainActivity main = Robolectric.buildActivity(com.nortetec.elist.main.MainActivity.class).setup().get();
        SearchViewJobsTest.waitFor(() -> main.findViewById(R.id.drawer_layout) != null);
        // The location shows unregistered numbers to anonymous users (bit 4), so their views are reported.
        DatabaseCache.getInstance3().getCurrentDb().dbHeader.accessFlags = 4;
        main.findViewById(R.id.asleepButton).performClick();
        for (int i = 0; i < 20; i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        android.widget.ExpandableListView list = main.findViewById(R.id.list);
        android.widget.ExpandableListAdapter rows = list.getExpandableListAdapter();
        int gold = 0;
        while (!"Gold".equals(String.valueOf(((app.core.ContactHolder) rows.getGroup(gold)).title))) gold++;
        TextView number = rows.getGroupView(gold, false, null, list).findViewById(R.id.element_item_main_subtitle_text_view);
        assertEquals("(718) 555-9999", number.getText().toString());
        // Where only logged-in users may see them (bit 8), the row asks to log in.
        DatabaseCache.getInstance3().getCurrentDb().dbHeader.accessFlags = 8;
        number = rows.getGroupView(gold, false, null, list).findViewById(R.id.element_item_main_subtitle_text_view);
        assertEquals("Log in to view", number.getText().toString());
        main.onBackPressed();
        SearchViewJobsTest.waitFor(() -> !server.received("/api/android/analytics/unregisteredviews").isEmpty());
        String body = SearchViewJobsTest.last(server.received("/api/android/analytics/unregisteredviews")).body;
        assertTrue(body, body.matches("\\[\\{\"listing\":1004(,\"search\":\"\")?}]"));
    }
}

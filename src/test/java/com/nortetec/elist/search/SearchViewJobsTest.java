package com.nortetec.elist.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.nortetec.elist.viewscreen.ViewActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.core.ContactHolder;
import app.core.DatabaseCache;
import app.core.FeatureFlags;
import app.core.LinkViewHolder;
import stubs.tools.Harness;
import stubs.tools.LocationBuilder;
import stubs.tools.StubServer;

/** V1-V5: search in SearchActivity, opening listings in ViewActivity, and the links that open them. */
@RunWith(RobolectricTestRunner.class)
public class SearchViewJobsTest {
    // name|first|spouse|company|address|city|phones|e-mail|web|type|category[|related]
    static final List<String> BROOKLYN = Arrays.asList(
            "Cohen|Moshe|Rivka||5 Ocean Ave|Lakewood|Home:17323631234|||3|",
            "Levi|David||Levi Pizza|12 Main St|Brooklyn|Store:12125553874;Fax:17185551235|info@levi.example|<a href=\"levi.example\">Levi</a>|0|Restaurants > Pizza",
            "Katz|Ben||Katz Hardware|||17185557777|||1||Levi",
            "Gold|Sara||||Brooklyn|17185559999|gold@sara.example|gold.example|14|");
    static final List<String> MONSEY = Arrays.asList(
            "Adler|Avi||||Monsey|18455551111|||3|", "Baum|Dov||||Monsey|18455551112|||3|",
            "Roth|Eli||||Monsey|18455551113|||3|", "Stern|Gil||||Monsey|18455551114|||3|",
            "Cohn|Yossi||||Monsey|18455551212|||3|");

    Application app;
    StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = Harness.start();
        twoLocations(app, true);
    }

    /** Brooklyn (current, ids 1001-1004) and Monsey (1001-1005, the builder numbers each from 1001) in files/data. */
    static void twoLocations(Application app, boolean monsey) throws Exception {
        // The app's start threads (ad client, update check) fill DatabaseCache's catalogue from
        // files/data: let them end before the locations arrive, as on a device they come first.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : t.getStackTrace()) {
                if (t != Thread.currentThread() && frame.getClassName().startsWith("app.core.")) {
                    t.join(10000);
                    break;
                }
            }
        }
        for (String name : new String[]{"sInstance"}) {
            Field instance = DatabaseCache.class.getDeclaredField(name);
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field callSupport = FeatureFlags.class.getDeclaredField("callSupportState");
        callSupport.setAccessible(true);
        callSupport.set(null, 0);
        FeatureFlags.setLoginConfirmed(app, "", -1);
        File data = new File(app.getFilesDir(), "data");
        try (java.util.stream.Stream<java.nio.file.Path> old = data.exists() ? Files.walk(data.toPath()) : java.util.stream.Stream.empty()) {
            old.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        LocationBuilder.build(BROOKLYN, data, "L0000001", "Brooklyn", new HashMap<>());
        if (monsey) LocationBuilder.build(MONSEY, data, "L0000002", "Monsey", new HashMap<>());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void realExecutor() {
        ShadowPausedAsyncTask.reset();
    }

    /** The SEARCH intent MainActivity.startSearch builds: type 1 = current location, 3 = all. */
    SearchActivity search(String query, int type) {
        Intent intent = new Intent(app, SearchActivity.class).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        Bundle appData = new Bundle();
        appData.putInt("SearchTypeKey", type);
        intent.putExtra(SearchManager.APP_DATA, appData);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String rows(SearchActivity activity) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < activity.getListAdapter().getCount(); i++) {
            SearchActivity.SearchResult r = (SearchActivity.SearchResult) activity.getListAdapter().getItem(i);
            rows.append(r.primaryText).append(" | ").append(r.secondaryText).append(" | ").append(r.contact.sourceId).append('\n');
        }
        return rows.toString();
    }

    static ViewActivity view(Intent intent) {
        ActivityController<ViewActivity> c = Robolectric.buildActivity(ViewActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    static ContactHolder page(ViewActivity activity) {
        return activity.pagerAdapter.getContact(activity.viewPager.getCurrentItem());
    }

    @Test
    public void v1_textSearch_currentLocation_findsByName() {
        SearchActivity activity = search("COH", 1);
        assertEquals("Search Results: COH", activity.getTitle().toString());
        assertEquals("Cohen | Moshe & Rivka | 1001\n", rows(activity));
        assertEquals("Katz | Ben: Katz Hardware | 1003\n", rows(search("hardware", 1)));
    }

    @Test
    public void v2_searchAllLocations_walksEveryLocation() {
        SearchActivity activity = search("coh", 3);
        assertEquals("Cohen | Moshe & Rivka | 1001\nCohn | Yossi | 1005\n", rows(activity));
    }

    @Test
    public void v3_searchByPhoneDigits_matchesARunOfDigits() {
        SearchActivity activity = search("555-38", 1);
        assertEquals("(212) 555-3874 | Levi, David: Levi Pizza | 1002\n", rows(activity));
    }

    @Test
    public void v4_tapOnResult_opensTheListingInTheViewScreen() {
        SearchActivity activity = search("levi", 1);
        ListView list = activity.getListView();
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(3, open.getIntExtra("ADAPTER_TYPE", 0));
        ViewActivity viewer = view(open);
        assertEquals("Brooklyn", viewer.getTitle().toString());
        assertEquals("Levi", page(viewer).title.toString());
        assertEquals("Levi, David", ((android.widget.TextView) viewer.findViewById(com.nortetec.elist.R.id.storyline_title)).getText().toString());
        assertEquals(1, viewer.pagerAdapter.getCount());
        assertEquals("12 Main St, Brooklyn", ((android.widget.TextView) ((androidx.recyclerview.widget.RecyclerView.ViewHolder) SearchViewActionsJobsTest.row(viewer, app.core.UnregisteredViewHolder.class, 0)).itemView).getText().toString());
    }

    @Test
    public void v4_fromTheList_pagesThroughTheLocation_andReturnsThePage() {
        ViewActivity viewer = view(new Intent(app, ViewActivity.class).putExtra("ADAPTER_TYPE", 1).putExtra("ID", 2));
        assertEquals(4, viewer.pagerAdapter.getCount());
        assertEquals("Katz", page(viewer).title.toString());
        viewer.viewPager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Levi", page(viewer).title.toString());
        viewer.onBackPressed();
        assertEquals(3, shadowOf(viewer).getResultIntent().getIntExtra("arg_contact_index", -1));
    }

    @Test
    public void v11_relatedListing_showsTheOtherListingsName_andATapOpensIt() {
        ViewActivity viewer = view(new Intent(app, ViewActivity.class).putExtra("ADAPTER_TYPE", 1).putExtra("ID", 2));
        assertEquals("Katz", page(viewer).title.toString());
        android.view.View link = ((androidx.recyclerview.widget.RecyclerView.ViewHolder) SearchViewActionsJobsTest.row(viewer, LinkViewHolder.class, 0)).itemView;
        assertEquals("Levi", ((android.widget.TextView) link.findViewById(com.nortetec.elist.R.id.list_item_primarly)).getText().toString());
        link.findViewById(com.nortetec.elist.R.id.list_item_container).performClick();
        Intent open = shadowOf(viewer).getNextStartedActivity();
        assertEquals("smartlist://details?id=1002", open.getDataString());
        assertEquals("Levi", page(view(open)).title.toString());
    }

    @Test
    public void v5_detailsLink_findsTheListingThroughTheIndex_inAnotherLocation() {
        ViewActivity viewer = view(new Intent(Intent.ACTION_VIEW, Uri.parse("smartlist://details?id=1005&medium=Notification")));
        assertEquals("Cohn", page(viewer).title.toString());
    }

    @Test
    public void v5_unknownListing_isLookedUpOnTheServer() throws Exception {
        File json = new File(Harness.folder(), "listing/LISTING_ID_TYPE_NUM/4321.json");
        json.getParentFile().mkdirs();
        Files.write(json.toPath(), "{\"id\":4321,\"type\":0,\"title\":\"Remote Bakery\",\"phones\":[\"17185550101\"]}".getBytes(StandardCharsets.UTF_8));
        ViewActivity viewer = view(new Intent(Intent.ACTION_VIEW, Uri.parse("smartlist://details?id=4321")));
        waitFor(() -> "Remote Bakery".equals(page(viewer).title.toString()));
        assertEquals("4321", last(server.received("/api/android/listing")).field("id"));

        ViewActivity missing = view(new Intent(Intent.ACTION_VIEW, Uri.parse("https://listings.example/google/x/q/AbC")));
        waitFor(missing::isFinishing);
        assertEquals("AbC", last(server.received("/api/android/listing")).field("id"));
        assertEquals(app.getString(2131820802), ShadowToast.getTextOfLatestToast());
    }

    static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /** Idles the main looper until the condition holds (Volley answers on its own threads). */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}

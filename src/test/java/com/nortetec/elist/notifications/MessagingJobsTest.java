package com.nortetec.elist.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.app.AlarmManager;
import android.app.job.JobScheduler;
import android.os.Bundle;
import android.os.IBinder;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;
import com.nortetec.adclient.AdClientFirebaseMessagingService;
import com.nortetec.adclient.MessageDetailsActivity;
import com.nortetec.adclient.OpenUDID_service;
import com.nortetec.adclient.SetTokensJobService;
import com.nortetec.adclient.ShowPendingNotificationsJobService;
import com.nortetec.adclient.UpdateAdsJobService;
import com.nortetec.elist.PeriodicTasksManager;
import com.google.android.material.tabs.TabLayout;
import com.nortetec.elist.R;
import com.nortetec.elist.magazine.MagazineMainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewRootImpl;

import app.core.AdMessageManager;
import app.core.AppSession;
import app.core.DatabaseInstaller;
import app.core.BaseView;
import app.core.DeviceInfo;
import app.core.JobCallback;
import app.core.FeatureFlags;
import app.core.MagazineHeaderLoader;
import app.core.UpdateCallback;
import app.core.MessageListActivity;
import app.core.NotificationActivity;
import app.core.GeoCacheDatabase;
import stubs.tools.Harness;
import stubs.tools.LocationBuilder;
import stubs.tools.StubServer;

/** M1–M12: messages, periodic work, ad client, banners, magazine; each started as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class MessagingJobsTest {
    private Application app;
    private StubServer server;
    private NotificationManager nm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = Harness.start();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static void await(Callable<Boolean> done) throws Exception {
        await(done, () -> "");
    }

    static void await(Callable<Boolean> done, Callable<String> state) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out " + state.call());
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static void write(String path, String text) throws Exception {
        File f = new File(Harness.folder(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A location installed the way the app installs a downloaded .list. */
    private void installLocation() throws Exception {
        File work = new File(app.getCacheDir(), "loc");
        File dir = LocationBuilder.build(java.util.Arrays.asList("Levi|David||Levi Pizza|12 Main St|Brooklyn|Store:17185551234||||0|Food > Pizza"),
                work, "L0000003", "Test Town", new java.util.HashMap<>());
        File list = LocationBuilder.pack(dir, new File(work, "L0000003.list"));
        DatabaseInstaller.FileDeleter.install(app, Uri.fromFile(list), app.getFilesDir().getAbsolutePath() + "/data", null);
    }

    private Notification notification(int id) {
        for (android.service.notification.StatusBarNotification n : nm.getActiveNotifications()) {
            if (n.getId() == id) return n.getNotification();
        }
        return null;
    }

    private void push(String json) {
        app.sendBroadcast(new Intent("com.nortetec.adclient.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("REMOTE_MESSAGE_JSON", json));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void m1_pushBroadcast_notifiesOnDefaultThenOnTheServersChannel() throws Exception {
        write("channels/promo.json", "{\"name\":\"Promotions\",\"description\":\"Offers\",\"importance\":4}");
        push("{\"type\":\"text\",\"title\":\"Sale\",\"info\":\"Today only\",\"collapse_key\":\"42\",\"id\":\"promo\"}");
        Notification first = notification(42);
        assertNotNull(first);
        assertEquals("channel_id_default", first.getChannelId());
        assertEquals("Sale", first.extras.getString(Notification.EXTRA_TITLE));
        await(() -> nm.getNotificationChannel("promo") != null);
        assertEquals("Promotions", nm.getNotificationChannel("promo").getName());
        push("{\"type\":\"html\",\"title\":\"Sale 2\",\"info\":\"x\",\"collapse_key\":\"43\",\"id\":\"promo\",\"payload\":\"<b>y</b>\"}");
        assertEquals("promo", notification(43).getChannelId());
        Intent open = shadowOf(notification(43).contentIntent).getSavedIntent();
        assertEquals("<b>y</b>", open.getStringExtra("payload"));
        // a channel the phone doesn't have yet: the default one again, not a missing channel
        push("{\"type\":\"text\",\"title\":\"News\",\"info\":\"z\",\"collapse_key\":\"45\",\"id\":\"unknown\"}");
        assertEquals("channel_id_default", notification(45).getChannelId());
    }

    @Test
    public void m2_tokenBroadcast_registersTheDeviceWithTheServer() throws Exception {
        app.sendBroadcast(new Intent("com.nortetec.adclient.intent.REGISTRATION").setPackage(app.getPackageName())
                .putExtra("TOKEN", "tok-m2"));
        await(() -> server.received("/api/device/register").stream().anyMatch(r -> "tok-m2".equals(r.field("registration_id"))));
        StubServer.Request sent = server.received("/api/device/register").stream().filter(r -> "tok-m2".equals(r.field("registration_id"))).findFirst().get();
        assertEquals("tok-m2", server.registration(sent.field("device_id")));
        assertEquals("android", sent.field("os"));
        await(() -> "tok-m2".equals(FeatureFlags.getUserAuthenticationGcm()));
    }

    private static String message(int id, long time, String type, String title, String details) {
        return "{\"ID\":" + id + ",\"type\":\"" + type + "\",\"time\":" + time / 1000 + ",\"expires\":" + (time / 1000 + 7200)
                + ",\"title\":\"" + title + "\",\"summary\":\"S " + title + "\",\"details\":\"" + details + "\",\"alert\":1}";
    }

    /** The ad-client push as Firebase hands it to the app's messaging service. */
    private void adPush(String... messages) {
        Bundle data = new Bundle();
        data.putString("ACTION", "update");
        data.putString("MESSAGES", "[" + String.join(",", messages) + "]");
        Robolectric.buildService(AdClientFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void m3_adClientPush_storesMessagesAndShowsTheDueOnes() throws Exception {
        long now = System.currentTimeMillis();
        adPush(message(501, now - 60000, "text", "Due", "body"), message(502, now + 3600000, "text", "Later", "b2"),
                message(503, now - 3 * 3600000, "text", "Expired", "b3"));
        assertEquals(null, notification(503));
        assertEquals("Due", notification(501).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(null, notification(502));   // not due yet: stored, an alarm is set for its time
        assertEquals((now + 3600000) / 1000 * 1000, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().getTriggerAtMs());
        await(() -> server.received("/tracker/android").stream().anyMatch(r -> "501".equals(r.field("messageID")) && "received".equals(r.field("action"))));
        nm.cancelAll();
        Robolectric.buildService(ShowPendingNotificationsJobService.class).create().get().onStartJob(null);
        assertNotNull(notification(501));
        assertEquals(null, notification(502));
    }

    @Test
    public void m4_openingAPushNotification_showsItsText() throws Exception {
        push("{\"type\":\"text\",\"title\":\"Hours\",\"info\":\"Open late\",\"collapse_key\":\"44\",\"payload\":\"Open until 22h\"}");
        Intent open = shadowOf(notification(44).contentIntent).getSavedIntent();
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
        assertEquals("Open until 22h", ((TextView) activity.findViewById(R.id.notification_text)).getText().toString());
        assertEquals("Hours", activity.getDelegate().getSupportActionBar().getTitle());
        await(() -> server.received("/tracker/android").stream().anyMatch(r -> "44".equals(r.field("messageID")) && "opened".equals(r.field("action"))));
    }

    @Test
    public void m4_messageList_opensTheDetailsAndCountsTheOpening() throws Exception {
        adPush(message(601, System.currentTimeMillis() - 60000, "text", "Coupon", "Ten percent off"));
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        assertEquals(1, list.getListView().getAdapter().getCount());
        list.getListView().performItemClick(null, 0, list.getListView().getAdapter().getItemId(0));
        Intent details = shadowOf(list).getNextStartedActivity();
        MessageDetailsActivity activity = Robolectric.buildActivity(MessageDetailsActivity.class, details).setup().get();
        assertEquals("Ten percent off", ((TextView) activity.findViewById(R.id.textContent)).getText().toString());
        assertEquals(1, AdMessageManager.loadMessage(601).status);
    }
    @Test
    public void m5_bootCompleted_schedulesThePeriodicTasks() throws Exception {
        WorkManager wm = WorkManager.getInstance(app);
        wm.cancelUniqueWork("PERIODIC_TASK_MANAGER").getResult().get();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> wm.getWorkInfosForUniqueWork("PERIODIC_TASK_MANAGER").get().stream().anyMatch(w -> !w.getState().isFinished()));
        assertFalse(wm.getWorkInfosForUniqueWork("PULL_NOTIFICATION").get().isEmpty());
    }

    public static final String HEADER = "{\"data\":{\"version\":1100,\"eTag\":\"h1\","
            + "\"magazineSections\":[{\"name\":\"Magazine\",\"url\":\"https://content.example/magazine/mag.json\"},"
            + "{\"name\":\"Events\",\"url\":\"https://content.example/magazine/events.json\"}],"
            + "\"notificationSections\":[{\"name\":\"Notifications\",\"url\":\"https://content.example/magazine/notif.json\"}]}}";

    public static String section(String name, String etag, String items) {
        return "{\"data\":{\"version\":1100,\"eTag\":\"" + etag + "\",\"sectionName\":\"" + name + "\",\"imageUrl\":[{\"format\":1,"
                + "\"url\":\"https://content.example/img/[FILENAME]_[WIDTH]x[HEIGHT].[TYPE]\"}],\"filters\":[{\"name\":\"Color\",\"id\":10,"
                + "\"filterType\":\"multiple\",\"order\":1,\"children\":[{\"name\":\"Red\",\"id\":11,\"order\":1},{\"name\":\"Blue\",\"id\":12,\"order\":2}]}],"
                + "\"items\":[" + items + "]}}";
    }

    public static String item(int id, String title, int tag) {
        return "{\"id\":" + id + ",\"locations\":[{\"location\":\"L00000000\"}],\"title\":\"" + title + "\",\"html\":\"<b>" + title
                + "</b>\",\"info\":\"About " + title + "\",\"dateStart\":0,\"dateEnd\":0,\"defaultOrder\":" + id + ",\"premiumLevel\":1,"
                + "\"links2\":{\"web\":[{\"type\":\"Site\",\"data\":\"https://shop.example/" + id + "\"}],\"phone\":[],\"smartlist\":[],"
                + "\"sms\":[],\"email\":[],\"address\":[],\"coordinate\":[]},\"tags\":[{\"id\":" + tag + "}]}";
    }

    @Test
    public void m7_pullWorker_fetchesTheDueRowAndShowsItsMagazineItem() throws Exception {
        write("magazine/header.json", HEADER);
        write("magazine/notif.json", section("Notifications", "n1", item(345, "Spring sale", 11)));
        write("magazine/send_push.php", "{\"version\":1,\"rows\":[{\"id\":17,\"sendTime\":\"2024-05-01T09:00:00+0000\",\"notificationID\":345},"
                + "{\"id\":18,\"sendTime\":\"2099-05-01T09:00:00+0000\",\"notificationID\":346}]}");
        FeatureFlags.setStringPref(app, "NotificationsCachedJson", "{\"version\":1,\"rows\":[]}");
        OneTimeWorkRequest run = OneTimeWorkRequest.from(PullNotificationWorker.class);
        WorkManager.getInstance(app).enqueue(run);
        await(() -> notification(0) != null, () -> server.received("/magazine/send_push.php") + " " + server.received("/magazine/header.json")
                + " " + server.received("/magazine/notif.json") + " " + FeatureFlags.getStringPref(app, "NotificationsCachedJson", "")
                + " " + WorkManager.getInstance(app).getWorkInfoById(run.getId()).get() + " " + app.getSharedPreferences("adclient", 0).getAll());
        assertEquals("Spring sale", notification(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("https://shop.example/345", shadowOf(notification(0).contentIntent).getSavedIntent().getStringExtra("shareLink"));
        String cached = FeatureFlags.getStringPref(app, "NotificationsCachedJson", "");
        assertTrue(cached, new org.json.JSONObject(cached).getJSONArray("rows").getJSONObject(0).has("sent_time"));
        assertFalse(new org.json.JSONObject(cached).getJSONArray("rows").getJSONObject(1).has("sent_time"));
    }

    @Test
    @org.robolectric.annotation.Config(application = com.nortetec.elist.main.MainScreenJobsTest.App.class)
    public void m9_bannerJob_downloadsTheAds_homeSlotRotatesThem_clicksAreUploaded() throws Exception {
        write("banners/infonew.json", "{\"eTag\":\"b1\",\"baseUrl\":\"https://adclient.listings.example:8811/banners/img/\",\"BANNERAD\":["
                + "{\"id\":7,\"images\":{\"R_0320_0050\":\"ad7.png\"}},{\"id\":8,\"images\":{\"R_0320_0050\":\"ad8.png\"}}]}");
        write("banners/img/ad7.png", "png7");
        write("banners/img/ad8.png", "png8");
        installLocation();
        // Main as the manager's back restarts it: the ad client takes the location's categories.
        com.nortetec.elist.main.MainActivity main = com.nortetec.elist.main.MainScreenJobsTest.main(new Intent().putExtra("force_create_index", true));
        await(() -> FeatureFlags.getCategories().equals(AppSession.getInstance().getOptions(true).getValue("CATEGORY_ARRAY")));
        Robolectric.buildService(UpdateAdsJobService.class).create().get().onStartJob(null);
        await(() -> app.getSharedPreferences("adclient", 0).getLong("LAST_TIME_BANNER_UPDATE", 1L) > 1L, () -> server.received("/banners/infonew.json")
                + " " + server.received("/banners/img/ad7.png") + " " + java.util.Arrays.toString(new File(app.getFilesDir(), "banners").list())
                + " " + app.getSharedPreferences("adclient", 0).getAll());
        assertTrue(new File(app.getFilesDir(), "banners/ad8.png").isFile());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        BaseView slot = main.findViewById(R.id.banner_view);   // the home screen's banner slot
        ((ShadowViewRootImpl) Shadow.extract(slot.getViewRootImpl())).callWindowFocusChanged(true);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        int first = slot.getViewId();
        assertTrue(first + " " + slot.getChildCount() + " " + AppSession.getInstance().getBannerController().size(), first == 7 || first == 8);
        ViewGroup pages = (ViewGroup) slot.getChildAt(0);
        WebView shown = (WebView) pages.getChildAt(pages.getChildCount() - 1);   // the page in front
        shadowOf(shown).getWebViewClient().shouldOverrideUrlLoading(shown, "https://shop.example/ad");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(15 - first, slot.getViewId());   // the other ad in turn, every 5 s
        ShadowLooper.idleMainLooper(130, TimeUnit.SECONDS);   // 26 more turns: the counts go to the tracker table
        Robolectric.buildService(JobCallback.class).create().get().onStartJob(null);
        await(() -> server.received("/tracker/android").stream().anyMatch(r -> r.field("xml") != null));
        String xml = server.received("/tracker/android").stream().filter(r -> r.field("xml") != null).findFirst().get().xml();
        assertTrue(xml, xml.matches(".*<listing_code>" + first + "</listing_code><count_shown>[0-9]+</count_shown><count_click>1</count_click>.*"));
    }

    @Test
    public void m10_magazine_listsTheServedSectionsAndSearchesTheItems() throws Exception {
        write("magazine/header.json", HEADER);
        write("magazine/mag.json", section("Magazine", "m1", item(901, "Boat show", 11) + "," + item(902, "Jazz night", 12)));
        write("magazine/events.json", section("Events", "e1", item(903, "Market", 11)));
        boolean[] loaded = {false};
        MagazineHeaderLoader.instance = new MagazineHeaderLoader(app);
        MagazineHeaderLoader.instance.refreshHeader(app, true, new UpdateCallback() {
            @Override
            public void update() {
                loaded[0] = true;
            }
        });
        await(() -> loaded[0]);
        Intent open = new Intent(app, MagazineMainActivity.class).putExtra("argSectionType", 1);
        MagazineMainActivity activity = Robolectric.buildActivity(MagazineMainActivity.class, open).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Events", tabs.getTabAt(1).getText().toString());
        RecyclerView items = activity.findViewById(R.id.items);
        await(() -> items.getAdapter() != null && items.getAdapter().getItemCount() == 2);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("Boat", true);
        assertEquals(1, items.getAdapter().getItemCount());
    }

    /** The first view under root whose text starts with prefix. */
    static View find(View root, String prefix) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), prefix);
                if (v != null) return v;
            }
        }
        return null;
    }

    @Test
    @org.robolectric.annotation.Config(application = com.nortetec.elist.main.MainScreenJobsTest.App.class)
    public void m10_homeAndDrawerOpenTheMagazine_aFilterNarrowsIt_anItemShowsItsDetails() throws Exception {
        write("magazine/header.json", HEADER);
        write("magazine/mag.json", section("Magazine", "m1", item(901, "Boat show", 11) + "," + item(902, "Jazz night", 12)));
        write("magazine/events.json", section("Events", "e1", item(903, "Market", 11)));
        new com.nortetec.elist.main.MainScreenJobsTest().twoLocations();   // two locations, Brooklyn current
        com.nortetec.elist.main.MainActivity main = com.nortetec.elist.main.MainScreenJobsTest.main(null);
        org.robolectric.shadows.ShadowPausedAsyncTask.reset();
        while (shadowOf(main).getNextStartedActivity() != null) { }   // what the start opened
        app.core.LocationNavigationView nav = main.findViewById(R.id.nav_view);
        com.nortetec.elist.main.MainScreenJobsTest.tapItem(nav, nav.getMenu().findItem(R.id.nav_view_magazine));
        assertEquals(MagazineMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.selectMonth).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("L0000001", open.getStringExtra("LocationCode"));
        MagazineMainActivity activity = Robolectric.buildActivity(MagazineMainActivity.class, open).setup().get();
        RecyclerView items = activity.findViewById(R.id.items);
        await(() -> items.getAdapter() != null && items.getAdapter().getItemCount() == 2);
        activity.findViewById(R.id.tab_filters).performClick();
        ShadowLooper.idleMainLooper();
        View red = find(activity.findViewById(R.id.filter_section), "Red");
        assertTrue(String.valueOf(((RecyclerView) activity.findViewById(R.id.filter_section)).getAdapter()), red != null);
        red.performClick();
        activity.findViewById(R.id.tab_filters).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, items.getAdapter().getItemCount());
        items.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 480, 800);
        items.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Boat show", ((TextView) activity.findViewById(R.id.title_view)).getText().toString());
        // A button's word, in its cell, shows only with it: the item has a website and no phone.
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.call_button).getParent()).getVisibility());
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.website_button).getParent()).getVisibility());
    }

    @Test
    public void m10_headerRefresh_sendsItsETag_andKeepsTheSectionsOnNotModified() throws Exception {
        write("magazine/header.json", HEADER);
        MagazineHeaderLoader loader = new MagazineHeaderLoader(app);
        for (int i = 0; i < 2; i++) {
            boolean[] done = {false};
            loader.refreshHeader(app, true, new UpdateCallback() {
                @Override
                public void update() {
                    done[0] = true;
                }
            });
            await(() -> done[0]);
        }
        List<StubServer.Request> sent = server.received("/magazine/header.json");
        assertEquals("h1", sent.get(sent.size() - 1).headers.get("if_none_match"));
        assertEquals(2, loader.getSections(1).size());
    }

    @Test
    public void m8_appStart_schedulesTheAdClientJobs_tokenJobFallsBackToTheLegacyToken() throws Exception {
        JobScheduler js = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        await(() -> js.getAllPendingJobs().size() >= 4);
        for (int id : new int[] {1, 2, 3, 5}) {
            assertEquals(12 * 3600000L, js.getPendingJob(id).getIntervalMillis());
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("registration_id", "legacy-7").apply();
        Robolectric.buildService(SetTokensJobService.class).create().get().onStartJob(null);
        await(() -> "legacy-7".equals(app.getSharedPreferences("adclient", 0).getString("DEFAULT_TOKEN", "")));
    }

    @Test
    public void m11_openUdidService_foundByTheProtocolsAction_answersTheStoredId() throws Exception {
        // Another app looks the shared id service up by the OpenUDID action.
        List<android.content.pm.ResolveInfo> found = app.getPackageManager().queryIntentServices(new Intent("org.OpenUDID.GETUDID"), 0);
        assertEquals(OpenUDID_service.class.getName(), found.get(0).serviceInfo.name);
        IBinder binder = Robolectric.buildService(OpenUDID_service.class).create().get().onBind(new Intent("org.OpenUDID.GETUDID"));
        Parcel data = Parcel.obtain(), reply = Parcel.obtain();
        data.writeInt(7);
        data.setDataPosition(0);
        binder.transact(1, data, reply, 0);
        reply.setDataPosition(0);
        assertEquals(7, reply.readInt());
        String id = reply.readString();
        assertEquals(DeviceInfo.getDeviceId(), id);
        assertTrue(id.length() >= 15);
    }

    @Test
    public void m6_periodicWorker_uploadsTrackedEventsAndEmptiesTheTable() throws Exception {
        SQLiteDatabase db = new GeoCacheDatabase(app).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("smartpages_id", 4711);
        row.put("time", 1700000000);
        row.put("action", "opened");
        db.insert("smartpages_tracker", null, row);
        OneTimeWorkRequest run = OneTimeWorkRequest.from(PeriodicTasksManager.class);
        WorkManager.getInstance(app).enqueue(run);
        await(() -> WorkManager.getInstance(app).getWorkInfoById(run.getId()).get().getState().isFinished());
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(app).getWorkInfoById(run.getId()).get().getState());
        boolean uploaded = false;
        for (StubServer.Request r : server.received("/api/tracker/android")) {
            uploaded |= r.xml().contains("4711");
        }
        assertTrue(uploaded);
        assertEquals(0, db.rawQuery("SELECT * FROM smartpages_tracker", null).getCount());
    }
}

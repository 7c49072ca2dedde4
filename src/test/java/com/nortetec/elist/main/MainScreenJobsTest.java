package com.nortetec.elist.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;
import com.nortetec.elist.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.core.AdConfig;
import app.core.AdMessageManager;
import app.core.DatabaseCache;
import app.core.FeatureFlags;
import app.core.LocationNavigationView;
import app.core.MagazineHeaderLoader;
import app.core.TipManager;
import app.core.UpdateCallback;
import stubs.tools.Harness;
import stubs.tools.LocationBuilder;

/** S6-S14: the main screen's drawer, the white/yellow/blue pages list and what hangs off them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainScreenJobsTest.App.class)
public class MainScreenJobsTest {
    /** As on a phone where an earlier run agreed to the disclosure and was given the permissions. */
    public static class App extends app.core.TestSmartListApp {
        @Override
        public void onCreate() {
            getSharedPreferences("smartlist", 0).edit().putBoolean("CopiedOldPrefs", true).commit();
            getSharedPreferences("smartlist_no_backup", 0).edit().putInt("DisclosureAgreed", 1).commit();
            shadowOf(this).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.CALL_PHONE",
                    "android.permission.WRITE_CONTACTS", "android.permission.READ_CONTACTS", "android.permission.READ_PHONE_STATE",
                    "android.permission.READ_CALL_LOG");
            super.onCreate();
        }
    }

    // name|first|spouse|company|address|city|phones|e-mail|web|type|category
    static final List<String> BROOKLYN = Arrays.asList(
            "Cohen|Moshe|Rivka||5 Ocean Ave|Brooklyn|Home:17183631234|||3|",
            "Adler|Avi|Dina||7 Elm St|Brooklyn|17185551111|||3|",
            "Levi|David||Levi Pizza|12 Main St|Brooklyn|Store:17185553874|||1|Restaurants > Pizza Pizzeria",
            "Katz|Ben||Katz Hardware|3 Oak St|Brooklyn|17185557777|||1|Hardware",
            "Baum|Dov||Baum Bagels|9 Bay Pkwy|Brooklyn|17185552222|||1|Restaurants > Bagels");
    static final List<String> MONSEY = Arrays.asList(
            "Roth|Eli||||Monsey|18455551113|||3|", "Stern|Gil||||Monsey|18455551114|||3|");

    Application app;

    @Before
    public void twoLocations() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Harness.start();
        Field instance = DatabaseCache.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        File data = new File(app.getFilesDir(), "data");
        LocationBuilder.build(BROOKLYN, data, "L0000001", "Brooklyn", new HashMap<>());
        LocationBuilder.build(MONSEY, data, "L0000002", "Monsey", new HashMap<>());
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TipManager.instance = null;
    }

    @After
    public void realExecutor() {
        ShadowPausedAsyncTask.reset();
    }

    static void idle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException e) { }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    MainActivity main() {
        return main(null);
    }

    /** Launches MainActivity and waits for its main layout, which AsyncLayoutInflater inflates on its own thread. */
    public static MainActivity main(android.content.Intent intent) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        for (int i = 0; i < 200 && c.get().findViewById(R.id.drawer_layout) == null; i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(50); } catch (InterruptedException e) { }
        }
        idle();
        return c.get();
    }


    public static Object get(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    static Fragment shown(MainActivity a) {
        idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The list's rows as the adapter gives them: headers as text, listings by title. */
    static String rows(Fragment list) {
        idle();
        android.widget.BaseExpandableListAdapter ad = (android.widget.BaseExpandableListAdapter) get(list, "adapter");
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < ad.getGroupCount(); i++) {
            Object g = ad.getGroup(i);
            b.append(g instanceof app.core.ContactHolder ? String.valueOf(((app.core.ContactHolder) g).title) : "[" + (g.getClass().getSimpleName().equals("ValueWrapper") ? get(g, "value") : g) + "]").append(',');
        }
        return b.toString();
    }

    static String menuTitles(Menu menu) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem m = menu.getItem(i);
            if (m.hasSubMenu()) b.append(menuTitles(m.getSubMenu()));
            else if (m.getGroupId() == R.id.locationGroup && m.isVisible()) b.append(m.getTitle()).append(m.isChecked() ? "*" : "").append(',');
        }
        return b.toString();
    }

    static MenuItem locationItem(LocationNavigationView nav, String title) {
        Menu sub = nav.getMenu().findItem(R.id.locationGroup).getSubMenu();
        for (int i = 0; i < sub.size(); i++) if (title.contentEquals(sub.getItem(i).getTitle())) return sub.getItem(i);
        throw new AssertionError(title);
    }

    static void key(MainActivity a, int code) {
        a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code));
        idle();
        frames(a);
    }

    /** The drawer slides from computeScroll, which only drawing calls: draw frames as a screen would. */
    static void frames(MainActivity a) {
        android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            a.getWindow().getDecorView().draw(screen);
        }
    }

    static void tap(MainActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    @Test
    public void s6_drawer_firstThreeMoreManage_switchesLocation() throws Exception {
        File data = new File(app.getFilesDir(), "data");
        for (int i = 3; i <= 5; i++) LocationBuilder.build(Arrays.asList("Loc" + i + "|A||||X|18455550001|||3|"), data, "L000000" + i, "Place " + i, new HashMap<>());
        MainActivity a = main();
        key(a, android.view.KeyEvent.KEYCODE_MENU);
        LocationNavigationView nav = a.findViewById(R.id.nav_view);
        assertEquals("Brooklyn*,Monsey,Place 3,Place 4,More,", menuTitles(nav.getMenu()));
        tapItem(nav, nav.getMenu().findItem(R.id.moreLocationsItem));
        assertEquals("Brooklyn*,Monsey,Place 3,Place 4,Place 5,Manage Locations…,", menuTitles(nav.getMenu()));
        tapItem(nav, locationItem(nav, "Monsey"));
        assertEquals("L0000002", DatabaseCache.getInstance3().getDbName());
        assertEquals("Monsey", a.getSupportActionBar().getTitle());
        tapItem(nav, nav.getMenu().findItem(R.id.manageLocations));
        assertEquals("com.nortetec.elist.install.download_screen.DatabaseManagerActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    public static void tapItem(LocationNavigationView nav, MenuItem item) {
        ((com.google.android.material.internal.NavigationMenu) nav.getMenu()).performItemAction(item, 0);
        idle();
    }

    @Test
    public void s7_whiteYellowBluePages_ofCurrentLocation() throws Exception {
        LocationBuilder.notice = "<b>Brooklyn</b> updated";
        LocationBuilder.build(BROOKLYN, new File(app.getFilesDir(), "data"), "L0000001", "Brooklyn", new HashMap<>());
        LocationBuilder.notice = null;
        Field shownNotices = app.core.ListFragment.class.getDeclaredField("shownAdIds");
        shownNotices.setAccessible(true);
        shownNotices.set(null, null);
        MainActivity a = main();
        tap(a, R.id.asleepButton);
        assertEquals("Adler,Baum,Cohen,Katz,Levi,", rows(shown(a)));
        android.widget.PopupWindow notice = shadowOf(app).getLatestPopupWindow();
        assertTrue(notice.isShowing());
        assertEquals("<b>Brooklyn</b> updated", shadowOf((android.webkit.WebView) notice.getContentView().findViewById(2131296906)).getLastLoadData().data);
        a.onBackPressed();
        idle();
        tap(a, R.id.litterButton);
        Fragment yellow = shown(a);
        assertEquals("Levi,Baum,Katz,", rows(yellow));
        assertNotNull(get(yellow, "firstSpinner"));
        // The category spinners sit below the action bar, white text on blue.
        android.view.View options = a.findViewById(R.id.toc_options);
        assertEquals(a.actionBarSize, ((android.view.ViewGroup.MarginLayoutParams) options.getLayoutParams()).topMargin);
        assertEquals(a.getColor(R.color.bluePrimary), ((android.graphics.drawable.ColorDrawable) options.getBackground()).getColor());
        a.onBackPressed();
        idle();
        tap(a, R.id.conditionsButton);
        assertEquals("[Commercial],[Residential],", rows(shown(a)));
        assertEquals(android.view.View.GONE, a.findViewById(R.id.search_bar).getVisibility());
    }

    @Test
    public void s8_typeAhead_smartAndCategoryMatches() {
        MainActivity a = main();
        tap(a, R.id.asleepButton);
        Fragment list = shown(a);
        android.widget.TextView bar = a.findViewById(R.id.search_bar);
        bar.setText("ka");
        assertEquals("Katz,", rows(list));
        app.getSharedPreferences("smartlistOptions", Context.MODE_PRIVATE).edit().putBoolean("SmartSearchOn", false).putInt("SearchMethod", 1).commit();
        bar.setText("pizz");
        String found = rows(list);
        // One group for the category "Pizza Pizzeria", though both its words match.
        assertTrue(found, found.startsWith("[") && found.endsWith("],Levi,") && found.indexOf('[') == found.lastIndexOf('['));
    }

    /** The search modes the preferences select: 6 smart search with the location's replacements, 1 prefix lookup. */
    @Test
    public void s8_searchModes_smartReplace_prefixLookup() throws Exception {
        java.util.List<String> lines = new java.util.ArrayList<>(BROOKLYN);
        lines.add("Gross|William||||Brooklyn|17185550001|||3|");
        HashMap<String, String> smart = new HashMap<>();
        smart.put("bill", "william");
        LocationBuilder.build(lines, new File(app.getFilesDir(), "data"), "L0000001", "Brooklyn", smart);
        MainActivity a = main();
        tap(a, R.id.asleepButton);
        Fragment list = shown(a);
        android.widget.TextView bar = a.findViewById(R.id.search_bar);
        bar.setText("bill");
        assertEquals("Gross,", rows(list));
        app.getSharedPreferences("smartlistOptions", Context.MODE_PRIVATE).edit().putBoolean("SmartSearchOn", false).putInt("SearchMethod", 0).commit();
        bar.setText("co");
        assertEquals("Cohen,", rows(list));
    }

    @Test
    public void s9_quickbarFilterAndSortByPhone_typedNumberJumpsToItsRow() {
        MainActivity a = main();
        tap(a, R.id.asleepButton);
        Fragment list = shown(a);
        // The round sort button's word shows with it, and goes when the quick bar replaces it.
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.fab_label).getVisibility());
        a.findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(android.view.View.GONE, a.findViewById(R.id.fab_label).getVisibility());
        app.core.ActionBarLayout.OnItemClickListener quickbar = (app.core.ActionBarLayout.OnItemClickListener) list;
        quickbar.onItemSelected(true, 3);
        assertEquals("Adler,Cohen,", rows(list));
        quickbar.onItemSelected(true, 1);
        assertEquals("Baum,Katz,Levi,", rows(list));
        quickbar.onItemSelected(true, 16);
        assertEquals("Adler,Baum,Cohen,Katz,Levi,", rows(list));
        quickbar.onItemSelected(false, 2);
        assertEquals("Cohen,Adler,Baum,Levi,Katz,", rows(list));
        ((android.widget.TextView) a.findViewById(R.id.search_bar)).setText("718-555-77");
        idle();
        assertEquals(4, get(get(list, "adapter"), "selectedPosition"));
    }

    @Test
    public void s10_homeSearchBox_submit_voice() {
        MainActivity a = main();
        android.widget.TextView bar = a.findViewById(R.id.search_bar);
        bar.setText("c");
        assertEquals("List", shown(a).getTag());
        a.startSearch("levi", false, "levi");
        android.content.Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals("levi", search.getStringExtra(android.app.SearchManager.QUERY));
        assertEquals(1, search.getBundleExtra(android.app.SearchManager.APP_DATA).getInt("SearchTypeKey"));
        android.content.Intent voice = new android.content.Intent().putStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS, new java.util.ArrayList<>(Arrays.asList("levi", "lev")));
        a.onActivityResult(100, android.app.Activity.RESULT_OK, voice);
        assertEquals("levi", bar.getText().toString());
    }

    @Test
    public void s11_share_about_goToLocation() {
        MainActivity a = main();
        LocationNavigationView nav = a.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        android.content.Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals(a.getString(R.string.app_link_and_lead), send.getStringExtra(android.content.Intent.EXTRA_TEXT));
        nav.getMenu().performIdentifierAction(R.id.nav_info, 0);
        idle();
        assertEquals("Version 1.00", ((android.widget.TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.AboutVersion)).getText().toString());
        key(a, android.view.KeyEvent.KEYCODE_MENU);
        assertTrue(nav.getMenu().findItem(R.id.nav_goToLocation).isVisible());
        nav.getMenu().performIdentifierAction(R.id.nav_goToLocation, 0);
        idle();
        androidx.appcompat.app.AlertDialog popup = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(2, popup.getListView().getAdapter().getCount());
        assertEquals("Monsey", popup.getListView().getAdapter().getItem(1).toString());
        popup.getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("L0000002", DatabaseCache.getInstance3().getDbName());
    }

    @Test
    public void s13_shortcutPicker_thenOpenFromShortcut() {
        android.app.Activity s = Robolectric.buildActivity(com.nortetec.elist.appwidgets.ShortcutSelectorActivity.class,
                new android.content.Intent(android.content.Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        android.widget.ListView lv = s.findViewById(android.R.id.list);
        assertEquals("Monsey", lv.getAdapter().getItem(1));
        lv.performItemClick(null, 1, 1);
        android.content.Intent shortcut = shadowOf(s).getResultIntent().getParcelableExtra(android.content.Intent.EXTRA_SHORTCUT_INTENT);
        android.app.Activity s2 = Robolectric.buildActivity(com.nortetec.elist.appwidgets.ShortcutSelectorActivity.class, shortcut).setup().get();
        android.content.Intent open = shadowOf(s2).getNextStartedActivity();
        assertEquals("Roth,Stern,", rows(shown(main(open))));
        assertEquals("L0000002", DatabaseCache.getInstance3().getDbName());
    }

    @Test
    public void s14_dailyAutoSync_drawerKey_back() {
        MainActivity a = main();
        assertTrue(app.getSharedPreferences("smartlistOptions", Context.MODE_PRIVATE).getLong("LastAutoSyncLaunch", 0) > 0);
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(9, shadowOf(a).getLastRequestedPermission().requestCode);
        key(a, android.view.KeyEvent.KEYCODE_MENU);
        androidx.drawerlayout.widget.DrawerLayout dl = a.findViewById(R.id.drawer_layout);
        assertTrue(dl.isDrawerOpen(androidx.core.view.GravityCompat.START));
        a.onBackPressed();
        frames(a);
        assertTrue(!dl.isDrawerOpen(androidx.core.view.GravityCompat.START));
        tap(a, R.id.asleepButton);
        a.onBackPressed();
        assertEquals("Home", shown(a).getTag());
        assertTrue(!a.isFinishing());
    }


    /** Serves a magazine whose "Notifications" section holds item 345, loads it as the pull task does, and marks the release notes seen. */
    void notificationSection() throws Exception {
        com.nortetec.elist.notifications.MessagingJobsTest.write("magazine/header.json", com.nortetec.elist.notifications.MessagingJobsTest.HEADER);
        com.nortetec.elist.notifications.MessagingJobsTest.write("magazine/notif.json", com.nortetec.elist.notifications.MessagingJobsTest.section(
                "Notifications", "n1", com.nortetec.elist.notifications.MessagingJobsTest.item(345, "Spring sale", 11)));
        boolean[] loaded = {false, false};
        MagazineHeaderLoader.instance = new MagazineHeaderLoader(app);
        MagazineHeaderLoader.instance.refreshHeader(app, true, new UpdateCallback() {
            @Override public void update() { loaded[0] = true; }
        });
        for (int i = 0; i < 300 && !loaded[0]; i++) { ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS); Thread.sleep(20); }
        MagazineHeaderLoader.instance.getSections(3).get(0).load(app, null, false, true, new UpdateCallback() {
            @Override public void update() { loaded[1] = true; }
        });
        for (int i = 0; i < 300 && !loaded[1]; i++) { ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS); Thread.sleep(20); }
        app.getSharedPreferences("tip_prefs", 0).edit().putInt("ChangeLogLastVersionCode", FeatureFlags.getAppVersionCode()).commit();
    }

    /** Launches MainActivity and advances the clock in bounded steps (a tablet's tooltip animates forever) until done holds. */
    static MainActivity opened(java.util.function.Predicate<MainActivity> done) throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 200 && !done.test(a); i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return a;
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void s12_tabletShowsTheThemesTipOnceOverTheDrawer() throws Exception {
        // The tip bounces until it is dismissed: frames run only as the test advances the clock.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        android.content.SharedPreferences tips = app.getSharedPreferences("tip_prefs", 0);
        MainActivity a = opened(m -> shadowOf(app).getLatestPopupWindow() != null
                && shadowOf(app).getLatestPopupWindow().isShowing());
        assertTrue(FeatureFlags.isTablet());
        assertEquals("14", tips.getString("TipIdsShown", ""));
        android.widget.PopupWindow tip = shadowOf(app).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        List<android.view.View> found = new java.util.ArrayList<>();
        tip.getContentView().findViewsWithText((java.util.ArrayList<android.view.View>) found, "dark theme", android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertEquals(null, TipManager.instance.tips.get(1));
    }

    @Test
    public void m12_notificationBlockedByTheUser_isShownInAppWhenTheAppOpens() throws Exception {
        notificationSection();
        shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        AdConfig message = new AdConfig();
        message.enabled = true;
        message.category = "promo";
        message.priority = 345;
        message.name = "Spring sale";
        message.label = "Today only";
        AdMessageManager.showNotification(app, message, 0);
        MainActivity a = opened(m -> m.snackbar != null);
        assertNotNull(a.snackbar);
        assertTrue(a.snackbar.isShownOrQueued());
        assertEquals("Spring sale Today only", ((android.widget.TextView) a.snackbar.getView().findViewById(
                R.id.snackbar_text)).getText().toString());
    }

}

package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.nortetec.elist.magazine.MagazineMainActivity;
import com.nortetec.elist.main.MainActivity;

import java.io.File;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.tools.Harness;
import stubs.tools.LocationBuilder;
import stubs.tools.StubServer;

/** O1-O8: feedback, correction, web pages, preferences, login, statistics, add-listing, smartpages. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensJobsTest {
    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = Harness.start();
        File data = new File(app.getFilesDir(), "data");
        LocationBuilder.build(Arrays.asList(
                "Levi|David|Sara|Levi Pizza|12 Main St|Brooklyn|Store:17185551234|info@levi.example||0|Restaurants > Pizza",
                "Cohen|Moshe|Rivka||5 Ocean Ave|Lakewood|Home:17323631234|||3|"), data, "L0000001", "Test Town", new HashMap<>());
        app.getSharedPreferences("smartlist_no_backup", 0).edit().putInt("DisclosureAgreed", 1).commit();
        DatabaseCache cache = DatabaseCache.getInstance2(app);
        cache.appContext = app;
        cache.store = null;
        cache.currentDb = null;
        cache.dbIndex = 0;
        FeatureFlags.setLoginConfirmed(app, "", -1);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** The theme choice is process-wide: later tests get the phone's own again. */
    @After
    public void tearDown() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private MainActivity main;

    /** Starts the app from its launcher screen as a user who agrees to the disclosure and grants the permissions. */
    private MainActivity startMain() throws Exception {
        app.getSharedPreferences("smartlist", 0).edit().putBoolean("CopiedOldPrefs", true).commit();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int waited = 0; waited < 10000 && main.findViewById(R.id.nav_view) == null; waited += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            android.app.Dialog disclosure = ShadowDialog.getLatestDialog();
            if (disclosure instanceof AlertDialog && disclosure.isShowing()) {
                ((AlertDialog) disclosure).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start itself opened
        }
        return main;
    }

    /** Picks an item of the main screen's drawer; returns the intent it started. */
    private Intent fromDrawer(int itemId) throws Exception {
        if (main == null) startMain();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static WebView web(Activity a) {
        return a instanceof WebLoginActivity ? ((WebLoginActivity) a).webView : ((WebViewActivity) a).webView;
    }

    /** Runs the app's background tasks (AsyncTask, threads) and what they post back. */
    private static void drain() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static CharSequence error(Activity a, int layoutId) {
        return ((TextInputLayout) a.findViewById(layoutId)).getError();
    }

    /** Waits for the form's sending thread and runs what it posts to the UI thread. */
    private static void settle(Activity a) throws InterruptedException {
        for (int i = 0; i < 100 && !a.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    interface Step {
        void run() throws Exception;
    }

    /** Runs step with the app's servers unreachable (the *.example hosts routed to a closed port). */
    private static void offline(Step step) throws Exception {
        String port = System.getProperty("stub.active.port");
        System.setProperty("stub.active.port", "1");
        try {
            step.run();
        } finally {
            System.setProperty("stub.active.port", port);
        }
    }

    @Test
    public void o1_feedback_invalidEmailShowsOnlyItsError_validFormReachesHelpdesk() throws Exception {
        Intent intent = fromDrawer(R.id.nav_bug_alert);
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().windowFocusChanged(true).get();
        Toolbar toolbar = form.findViewById(R.id.toolbar);
        type(form, R.id.name_input_text, "Ann Levi");
        type(form, R.id.email_input_text, "ann@");
        type(form, R.id.feedback_input_text, "");
        int before = server.received("/helpDeskApi/api.json.php").size();
        toolbar.getMenu().performIdentifierAction(2131296575, 0);
        assertNull(error(form, R.id.name_input_text_parent));
        assertEquals(form.getString(R.string.validation_error_email), String.valueOf(error(form, R.id.email_input_text_parent)));
        assertNull(error(form, R.id.feedback_input_text_parent));
        assertEquals(before, server.received("/helpDeskApi/api.json.php").size());

        type(form, R.id.email_input_text, "ann@levi.example");
        type(form, R.id.feedback_input_text, "Search is slow");
        form.findViewById(R.id.fab).performClick();
        settle(form);
        List<StubServer.Request> all = server.received("/helpDeskApi/api.json.php");
        assertEquals(before + 1, all.size());
        StubServer.Request got = all.get(before);
        assertEquals("Ann Levi", got.field("name"));
        assertEquals("Search is slow", got.field("message"));
        assertEquals(form.getString(R.string.feedback_subject), got.field("subject"));
        assertTrue(got.field("device").contains("\"sdk\""));
        assertNull(got.field("logcat"));
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        assertEquals("ann@levi.example", FeatureFlags.getStringPref(app, "UserEmail", ""));
    }

    @Test
    public void o1_feedback_serverFailureFallsBackToMail() throws Exception {
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class).setup().windowFocusChanged(true).get();
        type(form, R.id.name_input_text, "Ann");
        type(form, R.id.email_input_text, "ann@levi.example");
        type(form, R.id.feedback_input_text, " ");
        form.findViewById(R.id.fab).performClick();
        assertEquals(form.getString(R.string.validation_error_requiredfield), String.valueOf(error(form, R.id.feedback_input_text_parent)));
        type(form, R.id.feedback_input_text, "Hello");
        int posted = server.received("/helpDeskApi/api.json.php").size();
        offline(() -> {
            form.findViewById(R.id.fab).performClick();
            settle(form);
        });
        assertEquals(posted, server.received("/helpDeskApi/api.json.php").size());
        Intent mail = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("helpdesk@feedback.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Comment: Hello"));
    }

    private ContactHolder listing(String lastName) throws Exception {
        ContactFile db = DatabaseCache.getInstance2(app).ensureCurrentDb();
        db.open(app);
        StringBuilder seen = new StringBuilder();
        for (int id = 0; id < 5; id++) {
            ContactHolder c = db.buildContact(id);
            seen.append(id).append("=").append(c == null ? null : c.title).append(' ');
            if (c != null && lastName.equals(c.title.toString())) return c;
        }
        throw new AssertionError(seen);
    }

    @Test
    public void o2_correctionFromListing_missingLastNameShowsError_thenPostsNewAndOldValues() throws Exception {
        Activity view = Robolectric.buildActivity(Activity.class).setup().get();
        ListingCorrectionActivity.launch(view, listing("Levi"));
        ListingCorrectionActivity form = open(ListingCorrectionActivity.class, shadowOf(view).getNextStartedActivity());
        assertEquals("Levi", form.lastNameField.getText().toString());
        assertEquals("17185551234", form.phoneField.getText().toString());
        Toolbar toolbar = form.findViewById(R.id.toolbar);

        type(form, R.id.last_name_correction, "");
        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        assertEquals(form.getString(R.string.error_last_name_required), String.valueOf(error(form, R.id.last_name_layout)));
        assertNull(error(form, R.id.address_layout));
        assertFalse(form.isFinishing());

        type(form, R.id.last_name_correction, "Levy");
        type(form, R.id.correction_your_email, "me@mail.example");
        int before = server.received("/api/corrections/device").size();
        form.findViewById(R.id.fab).performClick();
        settle(form);
        StubServer.Request got = server.received("/api/corrections/device").get(before);
        assertEquals("Levy", got.field("lastName"));
        assertEquals("Levi", got.field("lastName_old"));
        assertEquals("Levi Pizza", got.field("companyName_old"));
        assertEquals("17185551234", got.field("phone_old"));
        assertEquals("L0000001", got.field("databaseName_old"));
        String[] id = got.field("listingID").split("\\|");
        assertEquals("L0000001", id[0]);
        assertEquals("1001", id[3]);
        assertEquals("Thank you for your submission!", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
    }

    @Test
    public void o2_correction_unchangedFormIsNotSent_aChangedLocationIs() throws Exception {
        Activity view = Robolectric.buildActivity(Activity.class).setup().get();
        int before = server.received("/api/corrections/device").size();
        ListingCorrectionActivity.launch(view, listing("Levi"));
        ListingCorrectionActivity form = open(ListingCorrectionActivity.class, shadowOf(view).getNextStartedActivity());
        form.findViewById(R.id.fab).performClick();
        assertEquals("No changes made.", ShadowToast.getTextOfLatestToast());

        ListingCorrectionActivity.launch(view, listing("Levi"));
        form = open(ListingCorrectionActivity.class, shadowOf(view).getNextStartedActivity());
        type(form, R.id.location_correction, "Monsey");
        form.findViewById(R.id.fab).performClick();
        settle(form);
        assertEquals(before + 1, server.received("/api/corrections/device").size());
        assertEquals("Monsey", server.received("/api/corrections/device").get(before).field("databaseName"));
    }

    @Test
    public void o3_classifiedAndRegisterBusinessPages_openTheirUrls() throws Exception {
        WebViewActivity classified = open(ClassifiedSubmitActivity.class, fromDrawer(R.id.nav_classified_submit));
        assertEquals("https://directory.example/register/yp/formtoregister?classi", shadowOf(web(classified)).getLastLoadedUrl());
        assertEquals(classified.getString(R.string.submit_classified), classified.getTitle().toString());
        WebViewActivity register = open(SettingsActivity.class, fromDrawer(R.id.nav_settings));
        assertEquals("https://directory.example/register/yp/advert", shadowOf(web(register)).getLastLoadedUrl());
        register.onBackPressed();
        assertTrue(register.isFinishing());
    }

    @Test
    public void o4_preferences_savedOnLeave_themeRecreates_devOptionsNeedEightQuickTapsAndPassword() throws Exception {
        Intent intent = fromDrawer(R.id.nav_old_settings);
        assertTrue(main.isFinishing());
        ActivityController<SettingsActivity2> controller = Robolectric.buildActivity(SettingsActivity2.class, intent).create().start().resume();
        SettingsActivity2 prefs = controller.get();
        prefs.findViewById(R.id.smart_search_on).performClick();
        assertEquals(View.GONE, prefs.findViewById(R.id.search_sort_group).getVisibility());
        assertEquals(View.VISIBLE, prefs.findViewById(R.id.search_method_group).getVisibility());
        prefs.findViewById(R.id.recent_count_50).performClick();
        prefs.findViewById(R.id.tips_enabled).performClick();
        prefs.findViewById(R.id.callerid_enable).performClick();
        assertEquals(View.GONE, prefs.findViewById(R.id.callerid_layout).getVisibility());
        prefs.findViewById(R.id.dark).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        Context ctx = app;
        android.content.SharedPreferences saved = ctx.getSharedPreferences("smartlistOptions", 0);
        assertEquals(0, saved.getInt("Theme", 1));
        assertFalse(saved.getBoolean("SmartSearchOn", true));
        assertEquals(50, saved.getInt("RecentSaveCount", 20));
        assertFalse(saved.getBoolean("CallerIDEnable", true));
        assertFalse(ctx.getSharedPreferences("tip_prefs", 0).getBoolean("TipsEnabled", true));

        SettingsActivity2 again = controller.get();
        assertFalse(again == prefs);
        assertEquals(R.id.dark, ((RadioGroup) again.findViewById(R.id.theme_group)).getCheckedRadioButtonId());
        View version = again.findViewById(R.id.settings_version);
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 7; i++) version.performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
        version.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertFalse(dialog == before);
        ((EditText) dialog.findViewById(2131296789)).setText("guess");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(again.getString(R.string.dev_password_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(again.devOptionsVisible);

        // Back brings the main screen, which the drawer item finished, back.
        again.onBackPressed();
        controller.pause().stop().destroy();
        MainActivity back = open(MainActivity.class, shadowOf(again).getNextStartedActivity());
        assertFalse(back.isFinishing());
        assertEquals(android.content.res.Configuration.UI_MODE_NIGHT_YES, back.getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK);
        android.util.TypedValue background = new android.util.TypedValue();
        back.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        assertTrue(android.graphics.Color.luminance(background.data) < 0.5f);
    }

    @Test
    public void o5_googleSignIn_cancelledByTheStandIn_runsTheFailurePath() throws Exception {
        fromDrawer(R.id.nav_login);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.google_login_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("ACTION", -1));
        GoogleSignInActivity google = open(GoogleSignInActivity.class, intent);
        Intent hub = shadowOf(google).getNextStartedActivityForResult().intent;
        shadowOf(google).receiveResult(hub, Activity.RESULT_CANCELED, new Intent());
        String[] contacts = {android.Manifest.permission.WRITE_CONTACTS, android.Manifest.permission.READ_CONTACTS};
        google.onRequestPermissionsResult(11, contacts, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(google.getString(R.string.nopermission), ShadowToast.getTextOfLatestToast());
        assertFalse(google.isFinishing());
        google.onRequestPermissionsResult(11, contacts, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("Unable to login. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertTrue(google.isFinishing());
        assertEquals("", FeatureFlags.getLoginConfirmed());
        assertEquals(-1, FeatureFlags.getLoginMethod());
    }

    @Test
    public void o5_vendorWebLogin_successUrlLogsIn_logoutRedirectLogsOut() throws Exception {
        fromDrawer(R.id.nav_login);
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.cancel_button).performClick();
        WebLoginActivity login = open(WebLoginActivity.class, shadowOf(main).getNextStartedActivity());
        WebView web = web(login);
        assertEquals("https://api.vendor.example:8803/registration/vendorlogin/", shadowOf(web).getLastLoadedUrl());
        // Pages off the vendor host are dropped, those on it stay in the view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/ad"));
        assertEquals("https://api.vendor.example:8803/registration/vendorlogin/", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://api.vendor.example:8803/registration/vendorlogin/form");
        assertEquals("https://api.vendor.example:8803/registration/vendorlogin/form", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://api.vendor.example:8803/success?user=1");
        assertEquals(login.getString(R.string.login_confirm_success), ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        assertEquals(1, FeatureFlags.getLoginMethod());
        assertEquals(FeatureFlags.getInstallId(), FeatureFlags.getLoginConfirmed());
        assertFalse(FeatureFlags.getLoginConfirmed().isEmpty());

        WebLoginActivity logout = open(WebLoginActivity.class, fromDrawer(R.id.nav_logout));
        web = web(logout);
        assertEquals("https://api.vendor.example:8803/logout", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://api.vendor.example:8803/registration/vendorlogin/");
        assertEquals(logout.getString(R.string.logout), ShadowToast.getTextOfLatestToast());
        assertEquals("", FeatureFlags.getLoginConfirmed());
        assertEquals(-1, FeatureFlags.getLoginMethod());
    }

    @Test
    public void o5_googleLogout_serverKnowsNoSession_retriesOnceAndClearsTheLogin() throws Exception {
        FeatureFlags.confirmLogin(app, "session-1");
        Intent intent = fromDrawer(R.id.nav_logout);
        assertEquals(0, intent.getIntExtra("ACTION", -1));
        open(GoogleSignInActivity.class, intent);
        drain();
        List<StubServer.Request> got = server.received("/devicelogout");
        assertEquals(2, got.size());
        assertEquals("session-1", got.get(0).field("sessionToken"));
        assertEquals("", FeatureFlags.getLoginConfirmed());

        // The local-only login (method -1) is cleared without a screen.
        FeatureFlags.setLoginConfirmed(app, "x", -1);
        assertNull(fromDrawer(R.id.nav_logout));
        assertEquals("", FeatureFlags.getLoginConfirmed());
    }

    @Test
    public void o5_testSignInScreen_cancelledSignInShowsSignedOut() throws Exception {
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
        screen.findViewById(2131296407).performClick();
        Intent hub = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(hub, Activity.RESULT_CANCELED, null);
        assertEquals("Sign out", ((TextView) screen.findViewById(R.id.auth_info_view)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(2131296407).getVisibility());
        assertEquals(View.GONE, screen.findViewById(2131296886).getVisibility());
    }

    private static void texts(View v, StringBuilder into) {
        if (v instanceof TextView) into.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), into);
        }
    }

    @Test
    public void o6_statistics_countsTheCurrentLocation() throws Exception {
        StatisticsActivity stats = Robolectric.buildActivity(StatisticsActivity.class,
                new Intent(app, StatisticsActivity.class).putExtra("DBNAME", "L0000001")).setup().get();
        StringBuilder shown = new StringBuilder();
        texts(stats.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.toString().startsWith("Test Town\nResidential records:\n1\nTotal records:\n2\nUnique Last Names:\n2\n"));
    }

    @Test
    public void o7_addListing_emptyFormShowsBothErrors_listingWithServerDownGoesToMail() throws Exception {
        startMain().findViewById(R.id.neededButton).performClick();
        ListingCorrectionActivity again = open(ListingCorrectionActivity.class, shadowOf(main).getNextStartedActivity());
        assertTrue(again.isNew);
        assertEquals("Test Town", again.locationField.getText().toString());
        again.findViewById(R.id.fab).performClick();
        assertEquals(again.getString(R.string.error_address_or_phone_required), String.valueOf(error(again, R.id.address_layout)));
        assertEquals(again.getString(R.string.error_last_name_required), String.valueOf(error(again, R.id.last_name_layout)));
        type(again, R.id.last_name_correction, "Katz");
        again.findViewById(R.id.fab).performClick();
        assertNull(error(again, R.id.last_name_layout));
        assertFalse(again.isFinishing());
        type(again, R.id.phone_number_correction, "17185550000");
        int posted = server.received("/api/corrections/device").size();
        offline(() -> {
            again.findViewById(R.id.fab).performClick();
            settle(again);
        });
        Intent mail = shadowOf(again).getNextStartedActivity();
        assertEquals("corrections@listings.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Last Name: Katz\n"));
        assertEquals(posted, server.received("/api/corrections/device").size());
    }

    @Test
    public void o8_smartpagesPager_opensTheMagazineOnItsSmartpagesSection() throws Exception {
        Intent intent = fromDrawer(R.id.nav_smartpages);
        assertTrue(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_smartpages).isVisible());
        assertEquals(1, intent.getIntExtra("argSectionType", -1));
        assertEquals(MagazineMainActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MagazineMainActivity> pager = Robolectric.buildActivity(MagazineMainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(pager.get().findViewById(R.id.container));
        // Leaving the screen gives the section pager's scrolling back to the screen's frame.
        pager.get().onBackPressed();
        pager.pause().stop().destroy();
    }
}

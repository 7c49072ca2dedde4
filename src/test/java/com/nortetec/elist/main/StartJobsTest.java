package com.nortetec.elist.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.core.AppSession;
import app.core.DatabaseCache;
import app.core.DatabaseInstaller;
import app.core.HomeFragment;
import app.core.SmartListApp;
import app.core.TestSmartListApp;

import com.nortetec.elist.install.download_screen.DatabaseManagerActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.tools.Harness;
import stubs.tools.LocationBuilder;

/** S1–S5: the app started from its launcher activity, as on a fresh install and after it. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private static final String[] PRIMARY = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG};

    /** A phone where the disclosure was agreed in an earlier run (which also moved the old prefs). */
    public static class Agreed extends TestSmartListApp {
        @Override
        public void onCreate() {
            getSharedPreferences("smartlist", 0).edit().putBoolean("CopiedOldPrefs", true).commit();
            getSharedPreferences("smartlist_no_backup", 0).edit().putInt("DisclosureAgreed", 1).commit();
            super.onCreate();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void s1_start_applicationChainRunsAndLauncherOpensMainActivity() {
        assertTrue(app instanceof SmartListApp);
        assertNotNull(AppSession.getInstance());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("smartlist_callerid"));
        assertNotNull(notifications.getNotificationChannel("channel_id_default"));
        Activity main = launch();
        assertTrue(main instanceof MainActivity);
        assertFalse(main.isFinishing());
    }

    @Test
    public void s2_freshInstall_disclosureShownAgreeStoredAndStartGoesOn() {
        launch();
        AlertDialog disclosure = dialog();
        assertEquals("Before you start", text(disclosure, androidx.appcompat.R.id.alertTitle));
        WebView web = find(disclosure.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(web).getLastLoadData().data.contains("What this app reads on your phone"));

        click(disclosure, Dialog.BUTTON_POSITIVE);
        assertEquals(1, app.getSharedPreferences("smartlist_no_backup", 0).getInt("DisclosureAgreed", 0));
        assertEquals(app.getString(com.nortetec.elist.R.string.message_no_databases), text(dialog(), android.R.id.message));
    }

    @Test
    @Config(application = Agreed.class)
    public void s3_noLocation_noDatabasesDialog_openManagerOrQuit() {
        Activity main = launch();
        AlertDialog noDatabases = dialog();
        assertEquals(app.getString(com.nortetec.elist.R.string.message_no_databases), text(noDatabases, android.R.id.message));
        click(noDatabases, Dialog.BUTTON_POSITIVE);
        assertEquals(DatabaseManagerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main = launch();
        click(dialog(), Dialog.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }

    /** Also the message's name list: "A & B", where the ", " of the name before " & " was left in. */
    @Test
    @Config(application = Agreed.class)
    public void s3_earlierDownloads_offerToDownloadThemAgain() throws Exception {
        app.getSharedPreferences("smartlist", 0).edit().putString("DownloadedDatabasesDisplay", "Maple Glen|Pine Ridge|Oak Hill")
                .putString("DownloadedDatabases", "L0000001|L0000002|L0000003").commit();
        Activity main = launch();
        AlertDialog offer = dialog();
        assertEquals("Your phone had these locations before: Maple Glen, Pine Ridge & Oak Hill. Download them again now?",
                text(offer, android.R.id.message));

        click(offer, Dialog.BUTTON_POSITIVE);
        Intent manager = shadowOf(main).getNextStartedActivity();
        assertEquals(DatabaseManagerActivity.class.getName(), manager.getComponent().getClassName());
        assertArrayEquals(new String[]{"L0000001", "L0000002", "L0000003"}, manager.getStringArrayExtra("DB_LIST_TO_DOWNLOAD"));
        assertEquals("", app.getSharedPreferences("smartlist", 0).getString("DownloadedDatabasesDisplay", null));
        assertTrue(main.isFinishing());

        // The manager downloads the named locations that its catalogue holds, and no other.
        for (File f : Harness.folder().listFiles((d, n) -> n.endsWith(".list"))) f.delete();
        LocationBuilder.pack(LocationBuilder.build(Arrays.asList("Levi|David||||Maple Glen|Home:17325550101|||3|"),
                new File(app.getCacheDir(), "s3a"), "L0000002", "Pine Ridge", new java.util.HashMap<>()), new File(Harness.folder(), "L0000002.list"));
        LocationBuilder.pack(LocationBuilder.build(Arrays.asList("Levi|David||||Elm Park|Home:17325550101|||3|"),
                new File(app.getCacheDir(), "s3b"), "L0000009", "Elm Park", new java.util.HashMap<>()), new File(Harness.folder(), "L0000009.list"));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(DatabaseManagerActivity.class, manager).setup();
        for (int waited = 0; waited < 20000 && DatabaseCache.getInstance2(app).getDbCount() == 0; waited += 20) {
            idle();
            sleep(20);
        }
        sleep(500);
        idle();
        assertEquals(1, DatabaseCache.getInstance2(app).getDbCount());
        assertEquals("Pine Ridge", DatabaseCache.getInstance2(app).getCurrentDb().dbLabel);
        for (File f : Harness.folder().listFiles((d, n) -> n.endsWith(".list"))) f.delete();
    }

    @Test
    @Config(application = Agreed.class)
    public void s4_rationaleThenDeniedPrimaryPermission_closesAppWithToast() throws Exception {
        install("Maple Glen");
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        Activity main = launch();
        AlertDialog rationale = dialog();
        assertEquals("Permissions required", text(rationale, androidx.appcompat.R.id.alertTitle));
        assertEquals("\u2022 " + app.getString(com.nortetec.elist.R.string.permission_phone), text(rationale, android.R.id.message).trim());

        click(rationale, Dialog.BUTTON_POSITIVE);
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(new java.util.TreeSet<>(Arrays.asList(PRIMARY)), new java.util.TreeSet<>(Arrays.asList(asked)));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            results[i] = asked[i].equals(Manifest.permission.ACCESS_FINE_LOCATION) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        main.onRequestPermissionsResult(1, asked, results);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("App needs permissions to continue."));
        assertTrue(main.isFinishing());
    }

    /** The overlay step, then the secondary set: all granted resets the "count|millis" throttle. */
    @Test
    @Config(application = Agreed.class)
    public void s4_overlayStepThenSecondaryPermissions() throws Exception {
        install("Maple Glen");
        shadowOf(app).grantPermissions(PRIMARY);
        app.getSharedPreferences("smartlist_no_backup", 0).edit().putString("RequestedPermissionInfo", "1|1000").commit();
        Intent overlay = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + app.getPackageName()));
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.Overlay";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(overlay, settings);
        Activity main = launch();
        AlertDialog dialog = dialog();
        assertEquals(app.getString(com.nortetec.elist.R.string.overlay_permission_title), text(dialog, androidx.appcompat.R.id.alertTitle));

        click(dialog, Dialog.BUTTON_POSITIVE);
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", asked.getAction());
        shadowOf(main).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertEquals("0|0", app.getSharedPreferences("smartlist_no_backup", 0).getString("RequestedPermissionInfo", null));
        waitForContent(main);
        assertNotNull(((MainActivity) main).getSupportFragmentManager().findFragmentByTag(HomeFragment.getTitle()));
    }

    @Test
    @Config(application = Agreed.class)
    public void s5_locationInstalled_homeScreenTitledWithItsLabel() throws Exception {
        install("Maple Glen");
        shadowOf(app).grantPermissions(PRIMARY);
        MainActivity main = (MainActivity) launch();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(HomeFragment.getTitle()) instanceof HomeFragment);
        assertEquals("Maple Glen", main.getSupportActionBar().getTitle());
        assertEquals("Maple Glen", ((androidx.appcompat.widget.Toolbar) main.findViewById(com.nortetec.elist.R.id.toolbar)).getTitle());
    }

    // ---- helpers ----

    /** A location built from three listings and installed the way the app installs a .list file. */
    private void install(String label) throws Exception {
        File input = new File(app.getCacheDir(), "listings.txt");
        Files.write(input.toPath(), Arrays.asList(
                "Baker|Lea||Baker's Bread|22 Mill Rd|Maple Glen|Store:17325550102|||1|Food > Bakeries",
                "Dorfman|Eli|Ruth||14 Birch Ct|Maple Glen|Home:17325550301|||3|",
                "Ohel Torah|||Ohel Torah|2 Temple Pl|Maple Glen|Office:17325550401|||4|Synagogues"), StandardCharsets.UTF_8);
        File dir = LocationBuilder.build(input, new File(app.getCacheDir(), "build"), "L0000001", label);
        File list = LocationBuilder.pack(dir, new File(app.getCacheDir(), "L0000001.list"));
        DatabaseInstaller.FileDeleter.install(app, Uri.fromFile(list), app.getFilesDir() + "/data", null);
    }

    /** The launcher activity as the home screen starts it, once its start has settled. */
    private Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ComponentName component = intent.getComponent();
        try {
            Activity activity = Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), intent).setup().get();
            waitForContent(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The main layout comes from AsyncLayoutInflater's thread through the main looper. */
    private static void waitForContent(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int waited = 0; waited < 10000; waited += 20) {
            idle();
            Dialog open = ShadowDialog.getLatestDialog();
            if (content.getChildCount() > 0 || (open != null && open.isShowing()) || activity.isFinishing()) {
                idle();
                return;
            }
            sleep(20);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /** A tap on a dialog button; AlertDialog hands it to the listener through the main looper. */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static <T> T find(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

package com.nortetec.elist.callerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.distance.ModelSpecificDistanceCalculator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import app.core.BeaconService;
import app.core.SettingsActivity2;
import com.nortetec.elist.R;
import stubs.tools.Harness;
import stubs.tools.StubServer;

/** C8: proximity alerts. There is no radio here, so the library's callbacks are driven as AltBeacon would. */
@RunWith(RobolectricTestRunner.class)
public class CallerIdBeaconJobsTest {
    static final String UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";
    private Application app;
    private BeaconManager manager;
    /** Held here: the binder's handler keeps only a weak reference to its service. */
    private org.altbeacon.beacon.service.BeaconService library;
    private final File served = new File(Harness.folder(), "beacons/info.json");

    @Before
    public void bluetoothPhone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        manager = BeaconManager.getInstanceForApplication(app);
        // AltBeacon 2.12.3 predates AndroidX: its scan-job path (Android 8+) needs the support
        // library's LocalBroadcastManager, which the build does not have. Its own service (the
        // path it takes when scan jobs are off) is bound instead, as Android would bind it.
        manager.setEnableScheduledScanJobs(false);
        library = Robolectric.buildService(org.altbeacon.beacon.service.BeaconService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, library.getClass()), library.onBind(new Intent()));
        manager.removeAllMonitorNotifiers();
        manager.removeAllRangeNotifiers();
        Beacon.setDistanceCalculator(new ModelSpecificDistanceCalculator(app, null));
    }

    private ServiceController<BeaconService> service;

    @After
    public void stopService() throws Exception {
        served.delete();
        for (Region region : new java.util.ArrayList<>(manager.getMonitoredRegions())) manager.stopMonitoringBeaconsInRegion(region);
        for (Region region : new java.util.ArrayList<>(manager.getRangedRegions())) manager.stopRangingBeaconsInRegion(region);
        service.destroy();
    }

    /** Idles until a region with the id is monitored (the list loads on a background thread). */
    private Region monitored(String uuid) throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            for (Region region : manager.getMonitoredRegions()) if (region.getId1().toString().equals(uuid)) return region;
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("not monitored: " + uuid);
    }

    private void range(Region entered, String uuid) {
        manager.getMonitoringNotifiers().iterator().next().didEnterRegion(entered);
        Region ranged = manager.getRangedRegions().iterator().next();
        assertEquals("rangingBeacon", ranged.getUniqueId());
        Beacon beacon = new Beacon.Builder().setId1(uuid).setId2("7").setId3("12").setRssi(-62).setTxPower(-59).build();
        manager.getRangingNotifiers().iterator().next().didRangeBeaconsInRegion(Collections.singletonList(beacon), ranged);
    }

    @Test
    public void c8_beaconList_serverOrBuiltIn_postsAndAlertsNearShul_turnOffSound() throws Exception {
        StubServer server = Harness.start();
        int posted = server.received("/beacons/notify").size();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Started as AppSession starts it; the server has no list, so the built-in shul list is used.
        service = Robolectric.buildService(BeaconService.class, new Intent()).create().startCommand(0, 1);
        // Its group's "-1" major and minor take any beacon of the shul UUID.
        range(monitored("cbca52f9-8068-4678-bc8a-3ee43a6454f1"), "cbca52f9-8068-4678-bc8a-3ee43a6454f1");
        assertEquals("cbca52f9-8068-4678-bc8a-3ee43a6454f1", server.received("/beacons/notify").get(posted).field("beaconUUID"));
        assertEquals("You have just entered a shul - please turn off your phone!",
                shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));

        // The server now has a list; the app's data-change message reloads it.
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), ("{\"VERSION\":\"1\",\"beacon_groups\":[{\"uuid\":\"" + UUID + "\",\"major\":\"[0-]\",\"minor\":\"-1\","
                + "\"categories\":[\"shul\"],\"actions\":[{\"type\":\"notify_server\",\"frequency\":300,\"proximity\":[1,2,3]},"
                + "{\"type\":\"message\",\"frequency\":14400,\"proximity\":[1,2]}],\"message\":{\"title\":\"Shul Alert\","
                + "\"body\":\"Please turn off your phone!\",\"alert\":\"beep\",\"buttons\":[{\"text\":\"Turn Off Sound\","
                + "\"action\":\"custom_sound_off\"}],\"dismiss\":\"900\"},\"beacons\":[{\"minor\":\"[0-]\"}]}]}").getBytes(StandardCharsets.UTF_8));
        new android.os.Messenger(service.get().onBind(new Intent())).send(android.os.Message.obtain(null, 4));
        Region entered = monitored(UUID);
        // The user turns the alert on in the settings; it reaches the service through AppSession.
        Robolectric.buildActivity(SettingsActivity2.class).setup().get().findViewById(R.id.shul_alert_enable).performClick();
        range(entered, UUID);
        assertEquals(UUID, server.received("/beacons/notify").get(posted + 1).field("beaconUUID"));
        Notification alert = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Shul Alert", alert.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Turn Off Sound", alert.actions[0].title.toString());

        // "Turn Off Sound" from the notification silences the ringer.
        service.withIntent(shadowOf(alert.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        assertEquals(AudioManager.RINGER_MODE_SILENT, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
        assertEquals("Sound is off.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void c8_staleCachedListServesWhenTheServerFails_linkButtonOpensTheBrowser_restartNotifiesOnce() throws Exception {
        Harness.start();
        // A list cached more than ten hours ago; the server now has none.
        File cached = new File(app.getCacheDir(), "adclient/beacons/1/beacon_list.json");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), ("{\"VERSION\":\"1\",\"beacon_groups\":[{\"uuid\":\"" + UUID + "\",\"major\":\"-1\",\"minor\":\"-1\","
                + "\"categories\":[\"shul\"],\"actions\":[],\"beacons\":[{\"minor\":\"-1\"}]}]}").getBytes(StandardCharsets.UTF_8));
        service = Robolectric.buildService(BeaconService.class, new Intent()).create().startCommand(0, 1);
        monitored(UUID);

        // A message button with a link: the service opens it in the browser, in a task of its own.
        service.withIntent(new Intent("https://shul.example/times")).startCommand(0, 2);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals("https://shul.example/times", browser.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, browser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // Destroyed and created again while the app lives: only the new service is notified.
        service.destroy();
        service = Robolectric.buildService(BeaconService.class, new Intent()).create().startCommand(0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, manager.getMonitoringNotifiers().size());
        assertEquals(1, manager.getRangingNotifiers().size());
    }
}

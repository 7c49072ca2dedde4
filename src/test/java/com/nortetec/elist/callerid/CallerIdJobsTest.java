package com.nortetec.elist.callerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.core.DatabaseInstaller;
import app.core.PopupHost;
import com.nortetec.elist.PeriodicTasksManager;
import com.nortetec.elist.main.MainActivity;
import com.nortetec.elist.viewscreen.ViewActivity;
import app.core.SettingsActivity2;
import com.nortetec.elist.BootCompletedIntentReceiver;
import com.nortetec.elist.R;
import com.nortetec.elist.sync_contacts.AuthenticationService;
import com.nortetec.elist.sync_contacts.SyncService;
import stubs.tools.LocationBuilder;

/** C1-C7: caller ID, its receiver, temporary contacts and contact sync, on a location built by the builder. */
@RunWith(RobolectricTestRunner.class)
public class CallerIdJobsTest {
    static final List<String> LISTINGS = Arrays.asList(
            "Levi|David|Sarah|Levi Pizza|12 Main St|Brooklyn|Store:17185551234;Fax:17185551235|||0|Restaurants > Pizza",
            "Cohen|Moshe|Rivka||5 Ocean Ave|Lakewood|Home:17323631234|||3|");
    private Application app;
    private FakeContactsProvider contacts;

    @Before
    public void installLocation() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File input = new File(app.getCacheDir(), "listings.txt");
        Files.write(input.toPath(), LISTINGS, StandardCharsets.UTF_8);
        File list = LocationBuilder.pack(LocationBuilder.build(input, app.getCacheDir(), "L0000001", "Test Town"),
                new File(app.getCacheDir(), "L0000001.list"));
        DatabaseInstaller.FileDeleter.install(app, Uri.fromFile(list), app.getFilesDir() + "/data", null);
        contacts = Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
    }

    static Intent ringing(String number) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
    }

    /** Sends the broadcast as Android does and returns the service it started, or null. */
    private Intent broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    private List<View> overlays() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void c1_ringingFromListingNumber_showsItsNameInPopupAndNotification() {
        Intent start = broadcast(ringing("(732) 363-1234"));
        assertEquals(PopupHost.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(PopupHost.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        View popup = overlays().get(0);
        assertEquals("Cohen, Moshe & Rivka", text(popup, R.id.callerid_name));
        assertEquals("Incoming call", text(popup, R.id.callerid_status));
        assertTrue(text(popup, R.id.callerid_number).startsWith("(H) "));
        Notification note = shadowOf(notifications()).getNotification(0x1001);
        assertEquals("smartlist_callerid", note.getChannelId());
        assertEquals("Cohen, Moshe & Rivka", note.extras.getString(Notification.EXTRA_TEXT));
        // The listing became a temporary contact, with the row that saves it.
        assertEquals("1002/export", contacts.value("select data1 from data_view where account_name = 'temp' and mimetype = ?",
                "vnd.android.cursor.item/vnd.com.nortetec.elist.listing"));

        // An unknown number shows nothing.
        assertNull(broadcast(ringing("2125550000")));
    }

    @Test
    public void c1_numberKnownToPhoneContacts_showsNoPopup_andRepeatsWithin45sAreIgnored() {
        contacts.addPhoneContact("Moshe", "732-363-1234");
        assertNull(broadcast(ringing("7323631234")));
        // Levi's second number (the fax) is found too; the same ring again is ignored.
        Intent start = broadcast(ringing("+1 718 555 1235"));
        assertTrue(start.getStringExtra("DISPLAY_NUMBER").startsWith("(F) "));
        assertNull(broadcast(ringing("+1 718 555 1235")));
    }

    @Test
    public void c2_outgoingCall_showsOutgoingPopup_unlessTurnedOff() {
        Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "718-555-1234");
        Intent start = broadcast(call);
        assertFalse(start.getBooleanExtra("DISPLAY_INCOMING", true));
        Robolectric.buildService(PopupHost.class, start).create().startCommand(0, 1);
        assertEquals("Outgoing call", text(overlays().get(0), R.id.callerid_status));
        assertEquals("Levi, David & Sarah", text(overlays().get(0), R.id.callerid_name));

        app.getSharedPreferences("smartlistOptions", 0).edit().putBoolean("CallerIDOutgoingPopup", false).commit();
        assertNull(broadcast(call));
    }

    @Test
    @Config(instrumentedPackages = "app.core") // so PopupHost's clock is the looper's
    public void c3_popupEndsOnIdle_onTimeout_andOnDismiss() {
        Intent start = broadcast(ringing("7323631234"));
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "7323631234");
        ServiceController<PopupHost> idle = Robolectric.buildService(PopupHost.class, start).create().startCommand(0, 1);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(shadowOf(idle.get()).isStoppedBySelf());
        idle.destroy();
        assertTrue(overlays().isEmpty());
        assertNull(shadowOf(notifications()).getNotification(0x1001));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "7323631234");

        ServiceController<PopupHost> timeout = Robolectric.buildService(PopupHost.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(shadowOf(timeout.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertTrue(shadowOf(timeout.get()).isStoppedBySelf());
        timeout.destroy();

        ServiceController<PopupHost> dismiss = Robolectric.buildService(PopupHost.class, start).create().startCommand(0, 1);
        View popup = overlays().get(0);
        // A touch outside the popup does not close it in the first 5 s; the close button does.
        popup.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertFalse(shadowOf(dismiss.get()).isStoppedBySelf());
        popup.findViewById(R.id.callerid_close).performClick();
        assertTrue(overlays().isEmpty());
        assertTrue(shadowOf(dismiss.get()).isStoppedBySelf());
    }

    @Test
    public void c4_receiverFollowsTheSetting_andIsEnabledAtBoot() {
        ComponentName receiver = new ComponentName(app, CallerIDBroadcastReceiver.class);
        PackageManager pm = app.getPackageManager();
        org.robolectric.android.controller.ActivityController<SettingsActivity2> settings =
                Robolectric.buildActivity(SettingsActivity2.class).setup();
        settings.get().findViewById(R.id.callerid_enable).performClick();
        settings.pause();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(receiver));

        app.getSharedPreferences("smartlistOptions", 0).edit().putBoolean("CallerIDEnable", true).commit();
        new BootCompletedIntentReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(receiver));
    }

    @Test
    public void c5_callFromListing_addsTempContact_cleanupDropsOldOnes_contactsRowExports() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new android.content.pm.ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "com.android.dialer.Dial";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CALL, Uri.parse("tel:5555555555")), dialer);
        String listingRow = "select raw_contact_id from data_view where account_name = 'temp' and data1 = ?";

        // Call from Levi's listing (the permission answer runs the call).
        ViewActivity view = Robolectric.buildActivity(ViewActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("smartlist://details?id=1001&medium=internal"))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        view.onRequestPermissionsResult(2, new String[]{Manifest.permission.CALL_PHONE}, new int[]{0});
        assertEquals(Intent.ACTION_CALL, shadowOf(view).getNextStartedActivity().getAction());
        assertNotNull(contacts.value(listingRow, "1001/export"));

        // A ring from Cohen adds his; the periodic tasks drop Levi's once it is 15 days old.
        broadcast(ringing("7323631234"));
        contacts.db.execSQL("update raw_contacts set sync3 = ? where _id = ?",
                new Object[]{System.currentTimeMillis() - 15 * 86400000L, contacts.value(listingRow, "1001/export")});
        PeriodicTasksManager.runTasks3(app, true).join(30000);
        assertNull(contacts.value(listingRow, "1001/export"));
        String cohen = contacts.value(listingRow, "1002/export");
        assertNotNull(cohen);

        // Tapping "Tap here to save contact" in the Contacts app: the temporary contact becomes a real one.
        String row = contacts.value("select _id from data where raw_contact_id = ? and data1 = '1002/export'", cohen);
        ViewActivity fromContacts = Robolectric.buildActivity(ViewActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.android.contacts/data/" + row))).setup().get();
        Intent export = shadowOf(fromContacts).getNextStartedActivity();
        assertEquals("smartlist://details?id=1002&medium=Contacts&action=export&rawContact=" + cohen, export.getDataString());
        ViewActivity exporting = Robolectric.buildActivity(ViewActivity.class, export).setup().get();
        assertNull(contacts.value(listingRow, "1002/export"));
        assertEquals(Intent.ACTION_EDIT, shadowOf(exporting).getNextStartedActivity().getAction());
        assertEquals("Cohen", contacts.value("select data3 from data_view where account_name is null and mimetype = 'vnd.android.cursor.item/name'"));
    }

    @Test
    public void c7_companionAnswer_decidesWhatTheDrawerItemDoes() {
        app.getSharedPreferences("smartlist_no_backup", 0).edit().putInt("DisclosureAgreed", 1).commit();
        broadcast(new Intent("com.smartlistlocal.intent.action.PERMISSION_CHECK_FAIL"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer's Caller ID item, as the NavigationView hands it on.
        android.view.MenuItem item = new org.robolectric.fakes.RoboMenuItem(R.id.nav_callerid);
        main.onNavigationItemSelected(item);
        Intent request = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.smartlistlocal.intent.action.PERMISSION_REQUEST", request.getAction());
        assertEquals("com.nortetec.elist.callerid", request.getComponent().getPackageName());

        broadcast(new Intent("com.smartlistlocal.intent.action.PERMISSION_CHECK_OK"));
        main.onNavigationItemSelected(item);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Caller ID is installed.\nVersion: 99",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void c6_syncAdapter_joinsPhoneContactToItsListing() throws Exception {
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER"); // held by the system, the caller here
        // The account, added through the authenticator as Settings > Accounts does.
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(AuthenticationService.class).create().get().onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
        Bundle[] answer = new Bundle[1];
        authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
            @Override public void onResult(Bundle value) { answer[0] = value; }
            @Override public void onRequestContinued() { }
            @Override public void onError(int errorCode, String errorMessage) { }
        }, "com.nortetec.elist", null, null, new Bundle());
        Robolectric.buildActivity(app.core.LoginActivity.class, (Intent) answer[0].getParcelable(AccountManager.KEY_INTENT)).setup();
        Account account = new Account("Smartlist", "com.nortetec.elist");
        assertEquals(account, AccountManager.get(app).getAccountsByType("com.nortetec.elist")[0]);
        assertEquals(1, ContentResolver.getIsSyncable(account, ContactsContract.AUTHORITY));

        long moshe = contacts.addPhoneContact("Moshe", "(732) 363-1234");
        contacts.addPhoneContact("Stranger", "212-555-0000");
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class).create();
        CountDownLatch finished = new CountDownLatch(1);
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        ShadowBinder.setCallingUid(android.os.Process.SYSTEM_UID); // the sync manager calls
        ISyncAdapter.Stub.asInterface(service.get().onBind(new Intent("android.content.SyncAdapter"))).startSync(new ISyncContext.Stub() {
            @Override public void sendHeartbeat() { }
            @Override public void onFinished(SyncResult result) { finished.countDown(); }
        }, ContactsContract.AUTHORITY, account, extras);
        assertTrue(finished.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sync complete.", ShadowToast.getTextOfLatestToast());
        String contactId = contacts.value("select contact_id from raw_contacts where _id = ?", moshe);
        assertEquals("1002", contacts.value("select data1 from data_view where account_name = 'Smartlist' and contact_id = ? and mimetype = ?",
                contactId, "vnd.android.cursor.item/vnd.com.nortetec.elist.listing"));
        assertEquals("1", contacts.value("select count(*) from raw_contacts where account_name = 'Smartlist'"));
    }
}

package com.nortetec.elist.install.download_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.github.angads25.filepicker.model.FileListItem;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.nortetec.elist.PeriodicTasksManager;
import com.nortetec.elist.R;
import com.nortetec.elist.main.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppUpdateInfo;
import app.core.ContactDatabase;
import app.core.DatabaseAdapter;
import app.core.DatabaseCache;
import app.core.DatabaseInstaller;
import app.core.FeatureFlags;
import app.core.StatisticsActivity;
import app.core.TrackingUploadThread;
import app.core.UpdateListParser;
import stubs.tools.Harness;
import stubs.tools.LocationBuilder;
import stubs.tools.StubServer;

/** D1–D10: the location manager's jobs, each started as the user or Android starts it, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {
    private static final String[] LABELS = {"", "Alpha Town", "Beta Town", "Gamma Town"};
    private Application app;
    private StubServer server;
    private File data;
    private int mark;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = Harness.start();
        // The app's start runs the periodic tasks (and with them an update check): let them end first.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof TrackingUploadThread) t.join(30000);
        mark = server.received("/app/updatesxml").size();
        for (File f : server.folder().listFiles((d, n) -> n.endsWith(".list"))) f.delete();
        data = new File(app.getFilesDir(), "data");
        DatabaseInstaller.FileDeleter.delete(data);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        DatabaseCache cache = DatabaseCache.getInstance2(app);
        cache.appContext = app;
        cache.store = null;
        cache.currentDb = null;
        cache.dbIndex = 0;
        LocationBuilder.version = 1;
    }

    /** Location n (L000000n): built at version into dir, and packed as dir's .list when serve is set. */
    private File location(int n, int version, File dir, boolean serve) throws Exception {
        LocationBuilder.version = version;
        File built = LocationBuilder.build(Arrays.asList("Levi|David||Levi Pizza|12 Main St|Town " + n + "|Store:1718555123" + n + "|||0|Food > Pizza",
                "Cohen|Moshe|||5 Ocean Ave|Town " + n + "|Home:1732363123" + n + "|||3|"), dir, "L000000" + n, LABELS[n], new java.util.HashMap<>());
        LocationBuilder.version = 1;
        return serve ? LocationBuilder.pack(built, new File(server.folder(), "L000000" + n + ".list")) : built;
    }

    private void installed(int n, int version) throws Exception {
        location(n, version, data, false);
    }

    private void served(int n, int version) throws Exception {
        location(n, version, Files.createTempDirectory("loc").toFile(), true);
    }

    /** The update endpoint's requests of this action (list, download) since the test began. */
    private List<StubServer.Request> requests(String action) {
        List<StubServer.Request> out = new ArrayList<>();
        List<StubServer.Request> all = server.received("/app/updatesxml");
        for (StubServer.Request r : all.subList(mark, all.size())) if (action.equals(r.field("action"))) out.add(r);
        return out;
    }

    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private ActivityController<DatabaseManagerActivity> manager;

    /** Opens the manager and waits for the catalogue to be merged into its list. */
    private DatabaseManagerActivity open(Intent intent) throws Exception {
        int before = requests("list").size();
        manager = Robolectric.buildActivity(DatabaseManagerActivity.class, intent).setup();
        await(() -> requests("list").size() > before && DatabaseAdapter.items == manager.get().databases);
        shadowOf(Looper.getMainLooper()).idle();
        layout(manager.get());
        return manager.get();
    }

    private static RecyclerView layout(Activity a) {
        RecyclerView list = a.findViewById(R.id.database_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private DatabaseAdapter.DatabaseItemViewHolder row(int position) {
        return (DatabaseAdapter.DatabaseItemViewHolder) layout(manager.get()).findViewHolderForAdapterPosition(position);
    }

    /** Title and action-button tag (the status text) of each row. */
    private List<String> rows() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < DatabaseAdapter.items.size(); i++) {
            DatabaseAdapter.DatabaseItemViewHolder h = row(i);
            out.add(h.titleView.getText() + ":" + (h.actionButton.getVisibility() == View.VISIBLE ? h.actionButton.getTag() : "progress"));
        }
        return out;
    }

    private void tapMenu(int position, int id) {
        row(position).itemView.findViewById(R.id.button_7).performClick();
        row(position).itemView.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int installedVersion(String name) {
        ContactDatabase store = DatabaseCache.getInstance3().store;
        return store == null ? -1 : store.getVersion(store.indexOf(name));
    }

    @Test
    public void d1_manager_mergesInstalledWithCatalogue_statusPerRow() throws Exception {
        installed(1, 1);
        installed(3, 2);
        served(1, 2);
        served(2, 1);
        served(3, 2);
        open(new Intent());
        StubServer.Request list = requests("list").get(0);
        assertEquals("list", list.field("action"));
        assertEquals("android", list.field("os"));
        assertEquals(Arrays.asList("Alpha Town:Update", "Gamma Town:Current", "Beta Town:Available"), rows());
    }

    @Test
    public void d2_downloadButton_installsLocation_availableWithoutRestart() throws Exception {
        served(2, 1);
        open(new Intent());
        assertEquals(0, DatabaseCache.getInstance3().getDbCount());
        String link = new java.net.URL(((AppUpdateInfo) DatabaseAdapter.items.get(0)).checksum).getPath();
        int fetched = server.received(link).size();
        row(0).actionButton.performClick();
        await(() -> DatabaseCache.getInstance3().getDbCount() == 1 && ((AppUpdateInfo) DatabaseAdapter.items.get(0)).downloading);
        StubServer.Request download = requests("download").get(0);
        assertEquals("download", download.field("action"));
        assertEquals("L0000002", download.field("name"));
        assertEquals(fetched + 1, server.received(link).size());
        assertTrue(new File(data, "L0000002/0100.dat").isFile());
        assertEquals("Beta Town", DatabaseCache.getInstance3().getCurrentDb().dbLabel);
        assertEquals(5, ((AppUpdateInfo) DatabaseAdapter.items.get(0)).statusCode());
    }

    @Test
    public void d3_updateAll_downloadsEveryRowThatNeedsIt() throws Exception {
        installed(1, 1);
        installed(3, 1);
        served(1, 2);
        served(2, 1);
        served(3, 1);
        open(new Intent());
        manager.get().findViewById(R.id.button_update_all).performClick();
        await(() -> DatabaseCache.getInstance3().getDbCount() == 3 && installedVersion("L0000001") == 2);
        List<String> names = new ArrayList<>();
        for (StubServer.Request r : requests("download")) names.add(r.field("name"));
        assertEquals(Arrays.asList("L0000001", "L0000002"), names);
    }

    @Test
    public void d4_periodicTaskAndPackageReplaced_updateInstalledLocations() throws Exception {
        installed(1, 1);
        served(1, 2);
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(PeriodicTasksManager.class));
        await(() -> installedVersion("L0000001") == 2);
        served(1, 3);
        // Robolectric registers the manifest's receivers by their actions only, so the package data stays off.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED));
        await(() -> installedVersion("L0000001") == 3);
        assertEquals(2, requests("download").size());
        assertEquals("2", requests("download").get(1).field("installedVersion"));
    }

    @Test
    public void d5_delete_removesLocationAndMovesTheCurrentOne() throws Exception {
        installed(1, 1);
        installed(2, 1);
        assertEquals("L0000001", DatabaseCache.getInstance2(app).ensureCurrentDb().dbName);
        open(new Intent());
        assertEquals(app.getString(R.string.database_list_failed), ShadowToast.getTextOfLatestToast());
        tapMenu(0, R.id.button_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Database deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(data, "L0000001").exists());
        DatabaseCache cache = DatabaseCache.getInstance3();
        assertEquals("L0000002", cache.getCurrentDb().dbName);
        assertEquals("L0000002", cache.getDbName());
        assertEquals(Arrays.asList("Alpha Town:Available", "Beta Town:Current"), rows());
    }

    @Test
    public void d6_reorder_buttonsAndDrag_persistTheOrder() throws Exception {
        installed(1, 1);
        installed(2, 1);
        installed(3, 1);
        DatabaseCache.getInstance2(app).ensureCurrentDb();
        RecyclerView list = layout(open(new Intent()));
        tapMenu(0, R.id.db_move_down);
        assertEquals("|L0000002|L0000001|L0000003|", app.getSharedPreferences("ContactsDBControllerPref", 0).getString("ListOrder", null));
        // The drawer's catalogue has the new order at once, on the same current location.
        assertEquals(Arrays.asList("L0000002", "L0000001", "L0000003"), DatabaseCache.getInstance3().store.getCategories(false));
        assertEquals("L0000001", DatabaseCache.getInstance3().getDbName());
        ItemTouchHelper.Callback drag = null;
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                drag = (ItemTouchHelper.Callback) com.nortetec.elist.main.MainScreenJobsTest.get(list.getItemDecorationAt(i), "mCallback");
            }
        }
        assertTrue(drag.getMovementFlags(list, row(2)) >> 16 != 0);
        drag.onMove(list, row(2), row(0));
        assertEquals(Arrays.asList("L0000003", "L0000002", "L0000001"), new ContactDatabase(app).getCategories(false));
        assertEquals(Arrays.asList("Gamma Town:Current", "Beta Town:Current", "Alpha Town:Current"), rows());
    }

    @Test
    public void d7_info_opensStatisticsOfThatLocation() throws Exception {
        installed(1, 1);
        installed(2, 1);
        DatabaseCache.getInstance2(app).ensureCurrentDb();
        open(new Intent());
        tapMenu(1, R.id.button_2);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) info.findViewById(android.R.id.message)).getText().toString().startsWith("Status: Current"));
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(manager.get()).getNextStartedActivity();
        assertEquals(StatisticsActivity.class.getName(), started.getComponent().getClassName());
        StatisticsActivity stats = Robolectric.buildActivity(StatisticsActivity.class, started).setup().get();
        String shown = texts(stats.getWindow().getDecorView());
        assertTrue(shown, shown.contains("|Beta Town|") && !shown.contains("Alpha") && shown.contains("|Total records:||2|"));
        assertTrue(shown, !shown.contains("Spouse") && shown.contains("|Unique Company Names:||1|"));   // no spouse, one company
    }

    private static String texts(View v) {
        if (v instanceof TextView) return "|" + ((TextView) v).getText() + "|";
        StringBuilder out = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void d8_import_viewIntentAndPicker_installListFilesAndRefuseOthers() throws Exception {
        File dir = Files.createTempDirectory("import").toFile();
        File beta = LocationBuilder.pack(location(2, 1, dir, false), new File(dir, "beta.list"));
        open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(beta)));
        assertTrue(ShadowToast.showedToast("Database successfully installed!"));
        assertEquals("Beta Town", DatabaseCache.getInstance3().getCurrentDb().dbLabel);
        assertTrue(shadowOf(manager.get()).getNextStartedActivity().getBooleanExtra("force_create_index", false));

        File gamma = LocationBuilder.pack(location(3, 1, dir, false), new File(dir, "gamma.list"));
        File zip = LocationBuilder.pack(location(1, 1, dir, false), new File(dir, "alpha.zip"));
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "org.openintents.filemanager";
        picker.activityInfo.name = "org.openintents.filemanager.FileManagerActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), picker);
        DatabaseManagerActivity activity = open(new Intent());
        shadowOf(activity).clickMenuItem(111);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Intent result = new Intent();
        result.setClipData(new ClipData("files", new String[]{"*/*"}, new ClipData.Item(Uri.fromFile(gamma))));
        result.getClipData().addItem(new ClipData.Item(Uri.fromFile(zip)));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals("1 location installed\n1 location failed to install", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("L0000002", "L0000003"), DatabaseCache.getInstance3().store.getCategories(false));
    }

    @Test
    public void d8_filePickerDialog_installsTheChosenListFile() throws Exception {
        File sdcard = Environment.getExternalStorageDirectory();
        sdcard.mkdirs();
        LocationBuilder.pack(location(3, 1, Files.createTempDirectory("import").toFile(), false), new File(sdcard, "gamma.list"));
        DatabaseManagerActivity activity = open(new Intent());
        shadowOf(activity).clickMenuItem(111);
        FilePickerDialog picker = (FilePickerDialog) ShadowDialog.getLatestDialog();
        ListView files = picker.findViewById(com.github.angads25.filepicker.R.id.fileList);
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (((FileListItem) files.getAdapter().getItem(i)).getFilename().equals("gamma.list")) {
                files.performItemClick(files.getAdapter().getView(i, null, files), i, i);
            }
        }
        picker.findViewById(com.github.angads25.filepicker.R.id.select).performClick();
        assertEquals("1 location installed", ShadowToast.getTextOfLatestToast());
        assertEquals("Gamma Town", DatabaseCache.getInstance3().getCurrentDb().dbLabel);
    }

    @Test
    public void d9_back_restartsMainWhichRebuildsTheListingIndex() throws Exception {
        installed(1, 1);
        open(new Intent());
        assertFalse(new File(data, "lid_index.txt").exists());
        manager.get().findViewById(R.id.button_back).performClick();
        assertTrue(manager.get().isFinishing());
        Intent main = shadowOf(manager.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("force_create_index", false));
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertTrue(new File(data, "lid_index.txt").length() > 10);
    }

    @Test
    public void d10_help_showsDialogAndCopiesItsText() throws Exception {
        DatabaseManagerActivity activity = open(new Intent());
        shadowOf(activity).clickMenuItem(112);
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = app.getString(R.string.database_help_text);
        assertEquals(text, ((TextView) help.findViewById(android.R.id.message)).getText().toString());
        help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(help.isShowing());
    }

    /** A download whose file is broken fails with the installer's message, shown to the user, and leaves nothing behind. */
    @Test
    public void brokenListFile_downloadFailsWithMessage_leavesNothingInstalled() throws Exception {
        served(2, 1);
        File list = new File(server.folder(), "L0000002.list");
        byte[] whole = Files.readAllBytes(list.toPath());
        // Cut inside the last but one file: one byte before the last file's local header.
        int last = whole.length - 4;
        while (!(whole[last] == 'P' && whole[last + 1] == 'K' && whole[last + 2] == 3 && whole[last + 3] == 4)) last--;
        Files.write(list.toPath(), Arrays.copyOf(whole, last - 1));
        open(new Intent());
        assertEquals("Beta Town:Available", rows().get(0));
        row(0).actionButton.performClick();
        await(() -> ((AppUpdateInfo) DatabaseAdapter.items.get(0)).statusCode() == 6 && ShadowToast.getTextOfLatestToast() != null);
        String message = ((AppUpdateInfo) DatabaseAdapter.items.get(0)).errorMessage;
        assertEquals("Database download failed: Beta Town. Please try again later.\nError message: " + message, ShadowToast.getTextOfLatestToast());
        assertEquals(0, data.listFiles((d, n) -> n.startsWith("INSTALL-") || n.startsWith("L") || n.startsWith("TEMP-")).length);
        assertEquals(0, DatabaseCache.getInstance3().getDbCount());
    }

    /** A location deleted and downloaded again from the same LINK is fetched and installed again. */
    @Test
    public void downloadAgainAfterDelete_fetchesTheFileAgain() throws Exception {
        served(2, 1);
        open(new Intent());
        row(0).actionButton.performClick();
        await(() -> DatabaseCache.getInstance3().getDbCount() == 1);
        tapMenu(0, R.id.button_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, DatabaseCache.getInstance3().getDbCount());
        row(0).actionButton.performClick();
        await(() -> DatabaseCache.getInstance3().getDbCount() == 1 || ((AppUpdateInfo) DatabaseAdapter.items.get(0)).errorMessage != null);
        assertNull(((AppUpdateInfo) DatabaseAdapter.items.get(0)).errorMessage);
        assertEquals("Beta Town", DatabaseCache.getInstance3().getCurrentDb().dbLabel);
    }

    /** The update endpoint answers a download request with exactly the named location, and an unknown name with an error. */
    @Test
    public void downloadRequest_knownNameGetsItsEntry_unknownNameGetsTheServersError() throws Exception {
        served(1, 1);
        served(2, 4);
        DatabaseCache.getInstance2(app).getDbCount();
        AppUpdateInfo wanted = new AppUpdateInfo();
        wanted.name = "L0000002";
        List<AppUpdateInfo> reply = UpdateListParser.fetchUpdates(app, wanted, FeatureFlags.getUuidEmail(app));
        assertEquals(1, reply.size());
        assertEquals("L0000002", reply.get(0).name);
        assertEquals(4, reply.get(0).currentCode);
        wanted.name = "L0000009";
        assertNull(UpdateListParser.fetchUpdates(app, wanted, FeatureFlags.getUuidEmail(app)));
        assertEquals("L0000009", requests("download").get(1).field("name"));
    }
}

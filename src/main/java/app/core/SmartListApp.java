/*
 * Sets up process-wide singletons when the application starts. attachBaseContext installs extra
 * dex code, either at once or on a thread that onCreate later joins. onCreate sets up a file
 * logger, applies the stored theme and builds the phone-number utility. It stops early in the
 * ":adclient" process; otherwise it opens the databases, ad session, analytics, receivers and
 * periodic tasks. Static getters return these objects. transform answers option requests with
 * Bundles. loadCallCategories collects recent known callers, and CallCountTask looks each one up;
 * addCategories gathers the names and reports them after the last lookup.
 */
package app.core;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
import android.util.Pair;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import androidx.core.content.ContextCompat;
import androidx.work.Configuration;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import com.nortetec.elist.PeriodicTasksManager;
import com.nortetec.elist.callerid.CallerIDBroadcastReceiver;
import com.nortetec.elist.notifications.FCMBroadcastReceiver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SmartListApp extends Application implements BundleTransformer, Configuration.Provider {
    /**
     * These two helpers are assigned only in the main process's onCreate and stay null before that
     * and in the ad client process.
     */
    private static FavoritesDbHelper receiverHelper;
    private static SmartPagesDbHelper statusHelper;
    /**
     * Built before the process check, so it exists in every process of the app.
     */
    private static PhoneNumberUtil appSettings;
    /**
     * Shared for the whole process; its openCount tracks how many times onCreate opened it.
     */
    private static EventTracker lifecycleHelper = new EventTracker();
    /**
     * Set once per process in onCreate; a second initialization throws IllegalStateException.
     */
    private static AppSession adClient;
    private static FirebaseAnalytics analytics;
    private Tracker tracker;
    /**
     * Shared between CallCountTask, which clears it before a run, and addCategories, which appends
     * every lookup's names without removing duplicates.
     */
    static ArrayList<String> categoryNames = new ArrayList<>();
    /**
     * Cleared in the ad client process so onTerminate skips releasing what was never opened there.
     */
    private boolean mainProcess = true;
    private Thread initThread = null;

    // Called for each resolved lookup; after the last one the collected names are passed on
    static void addCategories(ArrayList list, int total, int index, LogConfig holder) {
        // Report fires once index reaches total - 1. Example: with total 3, calls for index 0 and
        // 1 only append, and index 2 appends and shows the full list.
        categoryNames.addAll(list);
        if (total - 1 <= index) {
            DebugTools.Report.show(holder.context, categoryNames.toString());
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        String vmv = System.getProperty("java.vm.version");
        // A VM version starting with "2" (ART) runs the install on a background thread that
        // onCreate joins. Older runtimes, or a missing property, install before attachBaseContext
        // returns.
        boolean hasNoDex2Oat = vmv == null || !vmv.startsWith("2");
        if (hasNoDex2Oat) {
            DexInjector.install(this);
        } else {
            initThread = DexInjector.installAsync(this);
        }
    }


    @TargetApi(21)
    @Override
    public void onCreate() {
        // A failure while setting up the log file is kept here rather than thrown, and is only
        // sent to Crashlytics after Crashlytics is enabled further down.
        Exception initError = null;
        try {
            File file = getFilesDir();
            int pid = android.os.Process.myPid();
            String p = "";
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
            // If no running process matches this pid, the name stays "" and the log name ends in
            // an empty suffix.
            for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                if (procInfo.pid == pid) {
                    p = procInfo.processName;
                    break;
                }
            }
            AppLog.Current.processName = p;
            p = p.replace(":", "_");
            // Example: a process name "app.pkg:adclient" becomes "app_pkg_adclient", giving
            // "Log_File_Name_app_pkg_adclient".
            AppLog.Current.processName = p.replace(".", "_");
            String name = "Log_File_Name_" + AppLog.Current.processName;
            FileSource.FileInfo fileInfos = new FileSource.FileInfo();
            fileInfos.file = file;

            // Each failed check throws IllegalArgumentException, which the catch below turns into
            // initError, so startup continues without a log writer.
            if (fileInfos.name != null) {
                throw new IllegalArgumentException("logFileName is already set for this Logger. Please create new logger.");
            }
            fileInfos.name = name;
            // The timestamp field holds the maximum file size here: 2 * 1024 * 1024 = 2,097,152
            // bytes, which must be nonzero to pass the check below.
            fileInfos.timestamp = 2 * 1024 * 1024L;
            fileInfos.complete = false;

            if (fileInfos.file == null) {
                throw new IllegalArgumentException("No log directory was specified. Please specify directory for log file");
            }
            if (fileInfos.name == null) {
                throw new IllegalArgumentException("No log file name was specified. Please specify log file name");
            }
            if (fileInfos.timestamp == 0) {
                throw new IllegalArgumentException("No max file size specified. Please specify max file size");
            }
            AppLog.Current.logWriter = new LogWriter(fileInfos.file, fileInfos.name, fileInfos.timestamp, fileInfos.complete);

        } catch (Exception exceptionOnInit) {
            initError = exceptionOnInit;
        }
        final SharedPreferences prefs = getSharedPreferences("smartlistOptions", Context.MODE_PRIVATE);
        final int theme = prefs.getInt("Theme", 1);
        // The night-mode theme is applied before super.onCreate, with 1 as the default when none
        // is stored.
        DelegateFactory.applyTheme(theme);
        super.onCreate();
        appSettings = PhoneNumberUtil.createInstance(this);
        // The ad client process returns here, so none of the databases, analytics or receivers
        // below are created in it.
        if (getCurrentProcessName().contains(":adclient")) {
            mainProcess = false;
            return;
        }
        // Points are stored as milliseconds, from System.nanoTime() divided by 1,000,000.
        StartupTimings.Registry.points.put("App Launch", System.nanoTime() / 1000000L);
        StartupTimings.Registry.points.put("App onCreate", System.nanoTime() / 1000000L);

        TrackerUploader hl = lifecycleHelper;
        // The geo cache database is only created on the first open; later opens just raise the
        // count.
        if (hl.openCount == 0) {
            hl.dbHelper = new GeoCacheDatabase(this);
        }
        ++hl.openCount;
        if (initThread != null) {
            try {
                // Blocks until the background dex install from attachBaseContext finishes. An
                // interruption is swallowed, and the field is cleared so the thread is joined only
                // once.
                initThread.join();
            } catch (Exception e) {
            }
            initThread = null;
        }

        FeatureFlags.initialize(this);

        DatabaseCache.getInstance2(getApplicationContext());

        StartupTimings.Registry.points.put("initializeAdClient", System.nanoTime() / 1000000L);

        Context applicationContext = getApplicationContext();
        // Guards against initializing twice in the same process, since the static survives as long
        // as the process.
        if (adClient != null) {
            throw new IllegalStateException("AdClient has already been initialized!");
        }
        SmartListApp app = (SmartListApp) applicationContext.getApplicationContext();
        // The application instance fills the first two parameters, together with the same receiver
        // class name that transform reports.
        adClient = AppSession.create(app, app, "com.nortetec.elist.notifications.FCMBroadcastReceiver");

        if (StartupTimings.Registry.points.get("initializeAdClient") != null) {
            StartupTimings.Registry.points.remove("initializeAdClient");
        }

        // Crash collection is turned on before the stored logging error is recorded.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        analytics = FirebaseAnalytics.getInstance(getApplicationContext());
        // Runs in parallel with the rest of onCreate and is not awaited.
        new Thread(new BackgroundRunnable(this)).start();

        if (initError != null) {
            FirebaseCrashlytics.getInstance().recordException(initError);
        }
        statusHelper = new SmartPagesDbHelper(this);
        receiverHelper = new FavoritesDbHelper(this);
        CallerIDBroadcastReceiver.enableReceiver(this);
        PeriodicTasksManager.schedulePeriodicTasks(this);
        FCMBroadcastReceiver.runInBackground(getApplicationContext());
        FeatureFlags.getUserAuthenticationGcm();
        // Deletes the "data" path under the app's files directory on every main-process start.
        DatabaseInstaller.FileDeleter.delete(this, "" + getFilesDir().getAbsolutePath() + "/data");
        PeriodicTasksManager.runTasks3(this, false);
        if (StartupTimings.Registry.points.get("App onCreate") != null) {
            StartupTimings.Registry.points.remove("App onCreate");
        }
    }

    @Override
    public void onTerminate() {
        // In the ad client process onCreate returned before raising openCount, so release runs
        // only where the count was raised.
        if (mainProcess) {
            lifecycleHelper.release();
            unregisterReceiver(null);
        }
        super.onTerminate();
    }

    private static String getCurrentProcessName() {
        // The kernel's cmdline file holds the process name padded with NUL bytes, so the caller
        // uses contains rather than equals. An IOException gives "".
        File cmdline = new File("/proc/" + android.os.Process.myPid() + "/cmdline");
        BufferedReader reader = null;
        String line = "";
        try {
            reader = new BufferedReader(new FileReader(cmdline));
            line = reader.readLine();
        } catch (IOException e) {
            line = "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return line;
    }

    /**
     * Builds the tracker once, under the instance lock. Later calls return the same tracker, which
     * sends its hits every 120 seconds.
     */
    public final synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics1 = GoogleAnalytics.getInstance(this);
            analytics1.setLocalDispatchPeriod(120);
            analytics1.enableAutoActivityReports(this);
            analytics1.setAppOptOut(false);
            tracker = analytics1.newTracker(R.xml.global_tracker);
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(true);
        }
        return tracker;
    }

    /**
     * Normally already set by onCreate; the given context is used only when that has not happened
     * yet.
     */
    public static FirebaseAnalytics getAnalytics(Context newContext) {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(newContext);
        }
        return analytics;
    }

    /**
     * Null until onCreate has run in this process.
     */
    public static PhoneNumberUtil getAppSettings() {
        return appSettings;
    }

    @Override
    public final Bundle transform(Bundle bundle) {
        Bundle bundle2 = null;
        if (bundle.containsKey("OPTION")) {
            if (bundle.getString("OPTION").equals("GET_OPTIONS")) {
                bundle2 = new Bundle();
                bundle2.putStringArrayList("CATEGORY_ARRAY", FeatureFlags.getCategories());
                DatabaseCache dbcache = DatabaseCache.getInstance3();
                // Opens the contact database on first use and resets the cache so it matches the
                // new store.
                if (dbcache.store == null) {
                    dbcache.cache = null;
                    dbcache.store = new ContactDatabase(dbcache.appContext);
                }
                String jsonAddressString = JsonAddressUtil.build(this, dbcache.store.entries);
                bundle2.putString("JSON_ADDRESS", jsonAddressString);
                SharedPreferences prefs = getSharedPreferences("smartlistOptions", Context.MODE_PRIVATE);
                // Missing keys default to alerts and auto-silence on and the Bluetooth-disabled
                // flag off.
                final boolean bluetooth = prefs.getBoolean("ShulAlertEnable", true);
                final boolean silence = prefs.getBoolean("ShulAlertSilenceEnable", true);
                final boolean bt_disabled = prefs.getBoolean("BluetoothDisabled", false);
                bundle2.putBoolean("SHUL_ALERT_ENABLED", bluetooth);
                bundle2.putBoolean("SHUL_AUTO_SILENCE_ENABLED", silence);
                bundle2.putInt("NOTIFICATION_ICON", R.drawable.ic_smartlist_white);
                bundle2.putString("BROADCAST_RECEIVER", "com.nortetec.elist.notifications.FCMBroadcastReceiver");
                bundle2.putBoolean("BLUETOOTH_DISABLED", bt_disabled);
                bundle2.putInt("DISCLOSURE_AGREED", FeatureFlags.getDisclosureAgreed());
            } else if (bundle.getString("OPTION").equals("GET_CATEGORIES")) {
                bundle2 = new Bundle();
                bundle2.putStringArrayList("CATEGORY_ARRAY", FeatureFlags.getCategories());
            }
        }
        return bundle2;
    }

    /**
     * Fails fast instead of returning null when called before onCreate or in the ad client
     * process.
     */
    public static AppSession getAdClient() {
        if (adClient == null) {
            throw new IllegalStateException("AdClient has not yet been initialized!");
        }
        return adClient;
    }


    /**
     * Has the same check and result as getAdClient.
     */
    public static AppSession getAdClientChecked() {
        if (adClient == null) {
            throw new IllegalStateException("AdClient has not yet been initialized!");
        }
        return adClient;
    }

    public static EventTracker getLifecycleHelper() {
        return lifecycleHelper;
    }

    public static SmartPagesDbHelper getStatusHelper() {
        return statusHelper;
    }

    public static FavoritesDbHelper getReceiverHelper() {
        return receiverHelper;
    }

    public static int getThemeId(Context context) {
        // Uses the same preference file, key and default of 1 as onCreate.
        final SharedPreferences prefs = context.getSharedPreferences("smartlistOptions", Context.MODE_PRIVATE);
        return prefs.getInt("Theme", 1);
    }

    public static void loadCallCategories(Context context) {
        // Without call-log permission, it logs a warning and schedules no task.
        if (ContextCompat.checkSelfPermission(context, "android.permission.READ_CALL_LOG") != PackageManager.PERMISSION_GRANTED) {
            Logger2.warn(".smartlist", "Call log permission not granted, will not get call categories.");
            return;
        }
        Cursor c = null;
        try {
            ArrayList<Pair<Integer, Date>> calls = new ArrayList<>();
            // Rows come newest first, from the DATE column in descending order.
            c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DATE + " DESC");
            int number = c.getColumnIndex(CallLog.Calls.NUMBER);
            int type = c.getColumnIndex(CallLog.Calls.TYPE);
            int date = c.getColumnIndex(CallLog.Calls.DATE);
            int duration = c.getColumnIndex(CallLog.Calls.DURATION);
            while (c.moveToNext()) {
                String phNumber = c.getString(number);
                String callType = c.getString(type);
                String callDate = c.getString(date);
                // DATE holds milliseconds since the epoch, stored as text and parsed here.
                Date callDayTime = new Date(Long.valueOf(callDate));
                String callDuration = c.getString(duration);

                String dir = null;
                int dircode = Integer.parseInt(callType);
                switch (dircode) {
                    case CallLog.Calls.OUTGOING_TYPE:
                        dir = "OUTGOING";
                        break;

                    case CallLog.Calls.INCOMING_TYPE:
                        dir = "INCOMING";
                        break;

                    case CallLog.Calls.MISSED_TYPE:
                        dir = "MISSED";
                        break;
                }
                // Example: "*675551234" becomes "5551234" before the digit check.
                if (phNumber.startsWith("*67")) {
                    phNumber = phNumber.substring(3);
                }
                if (phNumber.matches("\\d+(?:\\.\\d+)?")) {
                    // Creates the shared SyncController on first use.
                    if (SyncController.instance == null) {
                        SyncController.instance = new SyncController(context);
                    }
                    int c1 = SyncController.instance.getContactIdForNumber(Long.valueOf(phNumber));
                    Calendar cal = Calendar.getInstance();
                    // The cutoff is one calendar month before now. Example: run on March 31, it
                    // lands on the last day of February, and only later calls are kept.
                    cal.add(Calendar.MONTH, -1);
                    // A negative id means the number matched no contact, so the call is skipped.
                    if (c1 >= 0 && callDayTime.after(cal.getTime())) {
                        calls.add(new Pair<>(c1, callDayTime));
                    }
                }
            }
            // The cursor is closed before the task starts. On an exception, the catch closes it if
            // it is still open.
            c.close();
            CallCountTask task = new CallCountTask(context, new LogConfig(context));
            // calls must be set before execute, since doInBackground reads it directly.
            task.calls = calls;
            task.execute(new String[0]);
        } catch (Exception exception) {
            // Any failure in the scan discards the calls gathered so far, records the exception
            // and shows a toast.
            if (c != null && !c.isClosed()) {
                c.close();
            }
            FirebaseCrashlytics.getInstance().recordException(exception);
            Toast.makeText(context, "Error getting call categories", Toast.LENGTH_SHORT).show();
        }
    }

    public static final class LogConfig {
        /**
         * Carries the context that addCategories uses to show the final category report.
         */
        Context context;

        LogConfig(Context c) {
            context = c;
        }
    }

    /**
     * Clears the shared names on the UI thread, then starts one lookup for each call. Each
     * lookup's callback gets the total and its index so addCategories can spot the last result.
     * With no calls, no lookup starts and nothing is reported.
     */
    public static final class CallCountTask extends AsyncTask<String, Integer, Integer> {
        private Context context;
        LogConfig holder;
        private ListingLookup lookup = new ListingLookup();

        ArrayList<Pair<Integer, Date>> calls;

        @Override
        protected final void onPreExecute() {
            SmartListApp.categoryNames.clear();
        }

        @Override
        protected final Integer doInBackground(String... params) {
            int len = calls.size();

            for (int i = 0; i < len; i++) {
                Pair<Integer, Date> pair = calls.get(i);
                // Each lookup passes the contact id as text, with the "LISTING_ID_TYPE_NUM" type.
                this.lookup.lookup(this.context, new BitmapCallback(this, len, i), String.valueOf(pair.first), "LISTING_ID_TYPE_NUM");
            }

            // The result is the number of lookups started, not the number of results received.
            return len;
        }

        @Override
        protected final void onPostExecute(Integer result) {
        }

        public CallCountTask(Context context, LogConfig holder) {
            super();
            this.context = context;
            this.holder = holder;
        }
    }

    /**
     * WorkManager's own JobScheduler ids start above the ad client's fixed job ids (1, 2, 3, 5),
     * which its jobs would otherwise replace.
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setJobSchedulerJobIdRange(1000, 100000).build();
    }
}

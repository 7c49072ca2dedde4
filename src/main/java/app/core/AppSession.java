/*
 * Holds the single ad-client session. The static create call builds it once, and getInstance hands
 * it to other code, throwing until then. The constructor reads package and device data and
 * initializes two Firebase apps. It then loads stored options into an AppPreferences object,
 * writes two of them, and starts AdClientInitTask on a new thread. Options, the device id and
 * tokens live in the private "adclient" shared preferences that getPrefs opens. Later calls send
 * events to tracker URLs from buildUrl, open links in a web view or browser, answer Bundle queries
 * and define the local database schema.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.FirebaseApp;
import com.nortetec.adclient.AdClientFirebaseMessagingService;
import com.nortetec.adclient.WebviewActivity;

import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

public final class AppSession extends Application {
	public Context context;
	/**
	 * Device id cached by getUuid after its first result; null until then.
	 */
	private String uuid = null;
	/**
	 * Set once DeviceInfo.init has run, so getUuid calls it only when the constructor's package
	 * lookup failed before reaching it.
	 */
	private boolean packageInfoLoaded = false;
	/**
	 * Created lazily by getOptions; whichever call creates it decides whether stored values are
	 * loaded.
	 */
	AppPreferences options = null;
	SmartListApp smartListApp;
	public PeriodicTasksScheduler periodicTasksScheduler;
	public DatabaseHelper database = null;
	AdServiceConnection serviceConnection = null;
	public boolean isQnx, isAmazon;
	boolean terminated;

	public String packageName;
	public int versionCode;
	public String advertisingId;
	boolean limitAdTracking;
	public FirebaseApp firebaseApp;
	public FirebaseApp secondaryFirebaseApp;

	public BannerAdLoader bannerController;
	public HtmlBannerController htmlBannerController;

	Intent serviceIntent;
	Messenger messenger;

	/**
	 * Set only by create; stays null until then, which isInitialized reports.
	 */
	static AppSession instance = null;

	public static boolean isInitialized() {
		return instance != null;
	}

	public static AppSession getInstance() {
		if (instance != null) {
			return instance;
		} else {
			throw new IllegalStateException("AdClient has not been initialized");
		}
	}

	/**
	 * A second call throws instead of replacing the instance. The first argument only supplies the
	 * application context; the second is kept as smartListApp.
	 */
	public static AppSession create(SmartListApp smartListApp, SmartListApp smartListApp2,
										String notificationReceiver) {
		if (instance == null) {
			instance = new AppSession(smartListApp, smartListApp2, notificationReceiver);
			return instance;
		} else {
			throw new IllegalStateException("AdClient is already initialized");
		}
	}

	public static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("adclient", Context.MODE_PRIVATE);
	}

	/**
	 * Fills advertisingId and limitAdTracking from Play services. Any of the three caught failures
	 * leaves both fields at their previous values, null and false at first.
	 */
	void loadAdvertisingId() {
		AdvertisingIdClient.Info info = null;
		try {
			info = AdvertisingIdClient.getAdvertisingIdInfo(context);
		} catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
		}
		if (info != null) {
			advertisingId = info.getId();
			limitAdTracking = info.isLimitAdTrackingEnabled();
		}
	}

	void initializeAdClientServices() {
		// Records a start time in milliseconds under the phase name and removes it at the end, so
		// the registry holds only phases still running.
		StartupTimings.Registry.points.put("initializeAdClientServices", System.nanoTime() / 1000000);
		// When the service is enabled, it is started first and then bound with BIND_AUTO_CREATE,
		// and serviceConnection receives the binding.
		if (BeaconService.isServiceEnabled(context)) {
			serviceConnection = new AdServiceConnection(this);
			serviceIntent = new Intent(context.getApplicationContext(), BeaconService.class);
			BeaconService.launchService(context, BeaconService.class, serviceIntent);
			context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		if (StartupTimings.Registry.points.get("initializeAdClientServices") != null) {
			StartupTimings.Registry.points.remove("initializeAdClientServices");
		}
	}

	/**
	 * Run by AdClientInitTask on its worker thread: starts and binds the ad-client service when it
	 * is enabled.
	 */
	void checkAppConfig() {
		initializeAdClientServices();
	}

	/**
	 * Run by AdClientInitTask on its worker thread, where the blocking Play services call is allowed.
	 */
	void checkPlayServices() {
		loadAdvertisingId();
	}

	/**
	 * True for a known option whose value has another type than the one applyOptions and
	 * AppPreferences.setValue cast it to; such a value would throw there. Unknown keys are ignored
	 * by applyOptions and so are not invalid.
	 */
	boolean isInvalidOption(String key, Object value) {
		if (key.equals("NOTIFICATION_ICON") || key.equals("DISCLOSURE_AGREED") || key.equals("USER_LEVEL")
				|| key.equals("NOTIFY_APP_DATA_CHANGE")) {
			return !(value instanceof Integer);
		} else if (key.equals("BROADCAST_RECEIVER") || key.equals("JSON_ADDRESS") || key.equals("BLOCKED_NOTIFICATION")) {
			return !(value instanceof String);
		} else if (key.equals("BLUETOOTH_DISABLED") || key.equals("SHUL_ALERT_ENABLED") || key.equals("SHUL_AUTO_SILENCE_ENABLED")) {
			return !(value instanceof Boolean);
		} else if (key.equals("CATEGORY_ARRAY")) {
			// Must be an ArrayList, matching the getStringArrayList value that applyOptions
			// passes.
			return !(value instanceof java.util.ArrayList);
		}
		return false;
	}

	/**
	 * Sends one event, given as an encoded query, to the tracker of the site chosen by siteType
	 * (1 the ad-client site, 2 the api site) on a worker thread; only the status is read.
	 */
	public final void postEvent(int siteType, String encodedQuery) {
		// Example: siteType 2 on SDK 21 gives the api host on port 8812 with path /tracker/android
		// and the query appended. Any value other than 2 selects the ad-client host.
		final String url = buildUrl(siteType == 2 ? "api" : "adclient", "/tracker/android") + "?" + encodedQuery;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the caller's thread; a status other than 200 is only logged, with no
				// retry.
				int status = HttpRequest.requestStatusCode(url, null, 15);
				if (status != 200) {
					Logger2.warn("AdClient", "Event not sent, status " + status);
				}
			}
		}).start();
	}

	/**
	 * The time an event happens, as epoch seconds, like the actionDate of the tracking events.
	 */
	public final String getTimeTag() {
		return Long.toString(System.currentTimeMillis() / 1000L);
	}

	/**
	 * 0 when no send time was ever stored.
	 */
	long getLastTimeRegIdSent() {
		return context.getSharedPreferences("adclient", Context.MODE_PRIVATE).getLong("LAST_TIME_REG_ID_SENT", 0L);
	}

	private AppSession(SmartListApp app, SmartListApp smartListApp2, String notificationReceiver) {
		// Set first because every later step, getPrefs included, reads context.
		this.context = app.getApplicationContext();

		StartupTimings.Registry.points.put("initializeAdClientValues", System.nanoTime() / 1000000);
		firebaseApp = AdClientFirebaseMessagingService.initDefaultApp(context);
		secondaryFirebaseApp = AdClientFirebaseMessagingService.initAdclientApp(context);

		isQnx = System.getProperty("os.name").equals("qnx");
		isAmazon = android.os.Build.MANUFACTURER.equals("Amazon");

		// Fallbacks kept if the lookup below throws. The exception is swallowed, and
		// DeviceInfo.init is then left to getUuid.
		packageName = "adclient";
		versionCode = 0;

		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			packageName = packageInfo.packageName;
			versionCode = packageInfo.versionCode;

			packageInfoLoaded = true;
			DeviceInfo.init(context);
		} catch (Exception exception) {
		}

		if (StartupTimings.Registry.points.get("initializeAdClientValues") != null) {
			StartupTimings.Registry.points.remove("initializeAdClientValues");
		}

		smartListApp = smartListApp2;

		StartupTimings.Registry.points.put("getOptions", System.nanoTime() / 1000000);
		// Loads stored options first, so the getOptions(false) calls below reuse the loaded object
		// rather than creating an empty one.
		getOptions(true);
		if (StartupTimings.Registry.points.get("getOptions") != null) {
			StartupTimings.Registry.points.remove("getOptions");
		}

		// drawable resource id of the notification icon
		getOptions(false).setValue("NOTIFICATION_ICON", R.drawable.ic_smartlist_white, getPrefs(context));
		// Both values are passed to setValue with the preferences on every start, after the load
		// above.
		getOptions(false).setValue("BROADCAST_RECEIVER", notificationReceiver, getPrefs(context));
		if (StartupTimings.Registry.points.get("setOptions") != null) {
			StartupTimings.Registry.points.remove("setOptions");
		}

		// Started last, once options and package data are in place.
		Thread initThread = new Thread(new AdClientInitTask(this));
		initThread.start();
	}

	/**
	 * The load flag matters only on the first call, which creates the object; later calls return
	 * that same object whatever they pass.
	 */
	public final AppPreferences getOptions(boolean load) {
		if (options == null) {
			options = new AppPreferences();
			if (load) {
				options.load(getPrefs(context));
			}
		}
		return options;
	}

	/**
	 * Returns the cached id, or waits for DeviceInfo and takes its device id. It polls up to 20
	 * times at 250 ms, about 5 seconds. If DeviceInfo is still not ready, it caches the stored
	 * "uuid" or a fresh random UUID and returns without migrating. When a stored id exists and
	 * DeviceInfo is ready, it starts RegisterClientTask with the old and new ids, sleeps 5 seconds
	 * on the calling thread, then calls clearOldUuid.
	 */
	public final String getUuid() {
		if (uuid != null) {
			return uuid;
		}

		int maxRetries = 20;

		if (!packageInfoLoaded) {
			packageInfoLoaded = true;
			DeviceInfo.init(context);
		}

		SharedPreferences prefs = getPrefs(context);
		String oldUuid = prefs.getString("uuid", "");
		if (!DeviceInfo.isReady()) {
			while (maxRetries > 0) {
				try {
					Thread.sleep(250);
				} catch (Exception e) {
				}
				if (DeviceInfo.isReady()) {
					break;
				}
				maxRetries--;
			}
			// Reaches 0 only when every poll failed; a break leaves it at 1 or more.
			if (maxRetries == 0) {
				uuid = (oldUuid.length() > 0) ? oldUuid : UUID.randomUUID().toString();
				return uuid;
			}
		}

		uuid = DeviceInfo.getDeviceId();
		if (oldUuid.length() > 0) {
			RegisterClientTask async = new RegisterClientTask(oldUuid, uuid);
			Thread worker = new Thread(async);
			worker.start();
			try {
				Thread.sleep(5 * 1000);
			} catch (Exception ex) {
			}
			clearOldUuid();
		}
		return uuid;
	}

	/**
	 * Copies a non-empty stored "uuid" to "oldUUID" and removes "uuid" in every case, so a later
	 * process start finds no stored id and starts no second registration.
	 */
	final void clearOldUuid() {
		SharedPreferences prefs = getPrefs(context);
		String oldUuid = prefs.getString("uuid", "");
		SharedPreferences.Editor editor = prefs.edit();
		if (oldUuid.length() > 0) {
			editor.putString("oldUUID", oldUuid);
		}
		editor.remove("uuid");
		editor.apply();
	}

	/**
	 * Goes through getOptions(true), so the first call loads stored options before writing;
	 * returns whatever setValue returns.
	 */
	public final boolean setOption(String key, Object value) {
		return getOptions(true).setValue(key, value, getPrefs(context));
	}

	public final void applyOptions(Bundle extras) {
		// A null Bundle is treated as empty, so nothing changes.
		if (extras == null) {
			extras = new Bundle();
		}

		// Sends message 2 for true and 1 for false to the bound service, and only when a messenger
		// exists; otherwise the flag is dropped.
		if (extras.containsKey("BLUETOOTH_DISABLED")) {
			if (extras.getBoolean("BLUETOOTH_DISABLED", false) == true && messenger != null) {
				BeaconService.sendMessage(messenger, 2);
			} else if (extras.getBoolean("BLUETOOTH_DISABLED", false) == false && messenger != null) {
				BeaconService.sendMessage(messenger, 1);
			}
		}
		if (extras.containsKey("SHUL_ALERT_ENABLED")) {
			setOption("SHUL_ALERT_ENABLED", extras.getBoolean("SHUL_ALERT_ENABLED"));
		}
		if (extras.containsKey("SHUL_AUTO_SILENCE_ENABLED")) {
			setOption("SHUL_AUTO_SILENCE_ENABLED", extras.getBoolean("SHUL_AUTO_SILENCE_ENABLED"));
		}
		String url = extras.getString("JSON_ADDRESS");
		// Stored only when longer than five characters and the application class has one exact
		// name; otherwise the address is ignored.
		if (url != null && url.length() > 5 && "com.nortetec.elist.smartlist".equals(context.getApplicationInfo().className)) {
			setOption("JSON_ADDRESS", extras.getString("JSON_ADDRESS"));
		}
		if (extras.containsKey("CATEGORY_ARRAY")) {
			setOption("CATEGORY_ARRAY", extras.getStringArrayList("CATEGORY_ARRAY"));
		}
		// Bit flags: 1 rebuilds both banner controllers, 2 sends message 4, 4 sends message 3.
		// Example: 5 rebuilds the controllers and sends message 3, while 0 or a missing key does
		// nothing.
		int dataChanged = extras.getInt("NOTIFY_APP_DATA_CHANGE", 0);
		if ((dataChanged & 1) == 1) {
			bannerController = new BannerAdLoader(context);
			htmlBannerController = new HtmlBannerController(context);
		}
		if ((dataChanged & 2) == 2) {
			BeaconService.sendMessage(messenger, 4);
		}
		if ((dataChanged & 4) == 4) {
			BeaconService.sendMessage(messenger, 3);
		}
	}

	public static int getApiVersion() {
		return 1;
	}

	static String getClientUrl() {
		return buildUrl("adclient", null);
	}

	/**
	 * Any other site type returns null; "adclient" maps to port 8801 and "api" to 8802. Above SDK
	 * 19 the scheme becomes https and the port rises by 10. A null postfix becomes empty, and one
	 * without a leading slash gets one. Example: ("adclient", "x") on SDK 21 gives https on port
	 * 8811 ending in "/x".
	 */
	static String buildUrl(String siteType, String postFix) {
		int port;
		String protocol;

		if (siteType == "adclient") {
			port = 8801;
		} else if (siteType == "api") {
			port = 8802;
		} else {
			return null;
		}

		protocol = "http";
		if (android.os.Build.VERSION.SDK_INT > 19) {
			protocol = "https";
			port += 10;
		}

		if (postFix == null) {
			postFix = "";
		} else if (!postFix.startsWith("/")) {
			postFix = "/" + postFix;
		}
		String url = String.format(Locale.US, "%s://%s.%s:%d%s",
				protocol, siteType, "listings.example", port, postFix);
		return url;
	}

	public final BannerAdLoader getBannerController() {
		// isEmpty(null) is true, so a controller with a null zone is created only when none exists
		// yet.
		if (bannerController == null || !TextUtils.isEmpty(null)) {
			Logger2.debug("Ad_Controller", "Creating new banner controller for AdClient");
			bannerController = new BannerAdLoader(context, null);
		}

		return bannerController;
	}

	public final HtmlBannerController getHtmlBannerController() {
		if (htmlBannerController == null || !TextUtils.isEmpty(null)) {
			htmlBannerController = new HtmlBannerController(context, null);
		}

		return htmlBannerController;
	}

	public final void openUrl(Context origContext, String url) {
		if (url.startsWith("adclient://")) {
			int inner_width = 0;
			int inner_height = 0;
			try {
				Rect rectgle= new Rect();
				Window window= ((Activity) origContext).getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
				// Status bar height, taken as the gap between the visible frame's top and the
				// content view's top.
				int statusBarHeight= Math.abs(rectgle.top-window.findViewById(Window.ID_ANDROID_CONTENT).getTop());
				int actionBarHeight;
				TypedValue tv = new TypedValue();
				if (origContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
					actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, origContext.getResources().getDisplayMetrics());
				} else {
					// Falls back to 50 pixels when the theme has no action bar size.
					actionBarHeight = 50;
				}
				WindowManager wm = (WindowManager) origContext.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				inner_width = display.getWidth();
				inner_height = display.getHeight() - statusBarHeight - actionBarHeight;
			} catch (Exception ignored) {
			}
			String listingId = url.substring(url.indexOf("=") + 1);
			String protocol;
			if (android.os.Build.VERSION.SDK_INT >= 21) {
				protocol = "https:";
			} else {
				protocol = "http:";
			}
			url = protocol + "//listings.example/listingWebView/index.php?listingID=" + listingId
					+ "&inner_height=" + inner_height
					+ "&inner_width=" + inner_width;
		}

		// Host "a.b.c" gives domain "b.c" and TLD "a", both lowercased. A two-part host throws at
		// parts[length-3] after domain is set, leaving TLD null. A URL with no host leaves domain
		// as the whole URL.
		String domain = url;
		String TLD = null;
		String host = null;
		try {
			Uri uri = Uri.parse(url);
			host = uri.getHost();
			String[] parts = host.split("\\.");
			domain = parts[parts.length - 2] + "." + parts[parts.length - 1];
			domain = domain.toLowerCase();
			TLD = parts[parts.length - 3];
			if (TLD != null) {
				TLD = TLD.toLowerCase();
			}
		} catch (Exception e) {
		}

		// The short-link host with "bt" as the label before its domain is resolved by
		// StringLoaderTask. The four listed hosts open in WebviewActivity, reusing an instance
		// already on top. Any other URL goes to an ACTION_VIEW intent, and a launch failure is
		// only logged.
		if (domain.equals("shortlinks.example") && "bt".equals(TLD)) {
			StringLoaderTask task = new StringLoaderTask(this, origContext);
			task.execute(url);
		} else if (domain.equals("listings.example") || domain.equals("vendor.example") || domain.equals("banners.example") || domain.equals("shortlinks.example")) {
			Intent webActivity = new Intent(origContext, WebviewActivity.class);
			webActivity.putExtra("URL", url);
			webActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			origContext.startActivity(webActivity);
		} else {
			Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				origContext.startActivity(webIntent);
			} catch (Exception exc) {
				Logger2.error("Popup Window", "Failed to launch: " + url + " | Got " + exc.toString());
			}
		}
	}

	/**
	 * Answers one ACTION per Bundle with a one-key result; an unknown action returns null.
	 * GET_UUID may block for seconds, because getUuid can poll and sleep.
	 */
	public final Bundle handleQuery(Bundle extras) {
		Bundle result = null;
		if (extras.getString("ACTION").equals("GET_UUID")) {
			result = new Bundle();
			result.putString("UUID", getUuid());
		} else if (extras.getString("ACTION").equals("GET_BLOCKED_NOTIFICATION_INFO")) {
			result = new Bundle();
			result.putString("BLOCKED_NOTIFICATION", (String) getOptions(true).getValue("BLOCKED_NOTIFICATION"));
		} else if (extras.getString("ACTION").equals("GET_ADCLIENT_TOKEN")) {
			result = new Bundle();
			result.putString("ADCLIENT_TOKEN", context.getSharedPreferences("adclient", Context.MODE_PRIVATE).getString("ADCLIENT_TOKEN", ""));
		}
		return result;
	}

	@Override
	public final void onTerminate() {
		super.onTerminate();
		if (terminated) {
			terminated = false;
		}
	}

	/**
	 * Opens "adclient.db" at schema version 3.
	 */
	public final class DatabaseHelper extends SQLiteOpenHelper {
		private Context appContext;

		public DatabaseHelper(Context context) {
			super(context, "adclient.db", null, 3);
			appContext = context;
		}

		@Override
		public final void onCreate(SQLiteDatabase db) {
			// A fresh database gets the geofencing and messages tables, each with three indexes.
			db.execSQL("CREATE TABLE table_geofencing_locations (_id INTEGER PRIMARY KEY,"
					+ "locations_name TEXT COLLATE NOCASE,locations_active INTEGER,locations_latitude REAL,"
					+ "locations_longitude REAL,locations_address STRING,"
					+ "locations_date_start INTEGER,locations_date_end INTEGER,"
					+ "locations_schedule INTEGER,locations_show_max INTEGER,"
					+ "locations_message TEXT,locations_show_count INTEGER,"
					+ "locations_show_last_date INTEGER,locations_reserved_string_1 TEXT,"
					+ "locations_reserved_string_2 TEXT,locations_reserved_integer_1 INTEGER,"
					+ "locations_reserved_integer_2 INTEGER,locations_reserved_real_1 REAL,"
					+ "locations_reserved_real_2 REAL);");
			db.execSQL("CREATE INDEX locations_geo_index "
					+ "ON table_geofencing_locations(locations_longitude, locations_latitude);");
			db.execSQL("CREATE INDEX locations_active_index "
					+ "ON table_geofencing_locations(locations_active);");
			db.execSQL("CREATE INDEX locations_date_index "
					+ "ON table_geofencing_locations(locations_date_start, locations_date_end);");

			db.execSQL("CREATE TABLE table_messages (_id INTEGER PRIMARY KEY,"
					+ "message_type TEXT COLLATE NOCASE,message_time INTEGER,"
					+ "message_expires INTEGER,message_title TEXT,"
					+ "message_summary TEXT,message_details TEXT,message_alert INTEGER,"
					+ "message_vibrate INTEGER,message_start INTEGER,message_end INTEGER,"
					+ "message_shown INTEGER,message_opened INTEGER,"
					+ "message_deleted INTEGER,message_reserved_string_1 TEXT,"
					+ "message_reserved_string_2 TEXT,"
					+ "message_reserved_integer_1 INTEGER,message_share_image_url TEXT,"
					+ "message_share_link TEXT,message_share_line_1 TEXT,"
					+ "message_share_line_2 TEXT,"
					+ "message_reserved_integer_2 INTEGER,message_reserved_real_1 REAL,"
					+ "message_reserved_real_2 REAL);");
			db.execSQL("CREATE INDEX message_type_index "
					+ "ON table_messages(message_type);");
			db.execSQL("CREATE INDEX message_time_index "
					+ "ON table_messages(message_time, message_expires, message_shown, message_deleted);");
			db.execSQL("CREATE INDEX message_event_index "
					+ "ON table_messages(message_start, message_end);");
		}

		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade from any older version drops and recreates only the messages table and
			// its indexes. Stored messages are lost, while the geofencing table is kept as it is.
			db.execSQL("DROP TABLE IF EXISTS table_messages");
			db.execSQL("CREATE TABLE table_messages (_id INTEGER PRIMARY KEY,"
					+ "message_type TEXT COLLATE NOCASE,message_time INTEGER,"
					+ "message_expires INTEGER,message_title TEXT,"
					+ "message_summary TEXT,message_details TEXT,message_alert INTEGER,"
					+ "message_vibrate INTEGER,message_start INTEGER,message_end INTEGER,"
					+ "message_shown INTEGER,message_opened INTEGER,"
					+ "message_deleted INTEGER,message_reserved_string_1 TEXT,"
					+ "message_reserved_string_2 TEXT,"
					+ "message_reserved_integer_1 INTEGER,message_share_image_url TEXT,"
					+ "message_share_link TEXT,message_share_line_1 TEXT,"
					+ "message_share_line_2 TEXT,"
					+ "message_reserved_integer_2 INTEGER,message_reserved_real_1 REAL,"
					+ "message_reserved_real_2 REAL);");
			db.execSQL("CREATE INDEX message_type_index "
					+ "ON table_messages(message_type);");
			db.execSQL("CREATE INDEX message_time_index "
					+ "ON table_messages(message_time, message_expires, message_shown, message_deleted);");
			db.execSQL("CREATE INDEX message_event_index "
					+ "ON table_messages(message_start, message_end);");
		}
	}

	/**
	 * Returns at once for a null or empty token. Otherwise it runs RegistrationRunnable with the
	 * session uuid on a new thread, though getUuid itself runs on the calling thread first and can
	 * block.
	 */
	public final void sendRegistration(int adClientToken, String deviceToken) {
		if (deviceToken == null || deviceToken.isEmpty()) {
			return;
		}
		RegistrationRunnable registrationTask = new RegistrationRunnable(AdClientFirebaseMessagingService.getInstance(), getUuid(), deviceToken, null, null);
		Thread thread = new Thread(registrationTask);
		thread.start();
	}
}

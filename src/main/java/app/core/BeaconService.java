/*
 * Watches for Bluetooth beacons with the AltBeacon library and, when a configured beacon is close
 * enough, either reports it to the server or shows a notification, each action no more often than
 * its frequency. onHandleWork sets up the shared BeaconManager once and binds it. The bind
 * callback onBeaconServiceConnect registers MonitorListener and RangeListener and starts
 * LoadBeaconsTask, which fetches or reads the cached beacon list JSON, fills activeBeacons and
 * regions, then starts monitoring. Entering a region starts ranging, and each ranged beacon is
 * matched against activeBeacons in RangeListener. Up to five recently seen beacons, with the last
 * run time of each action, live in savedBeacons and are persisted to shared preferences so repeat
 * limits survive restarts.
 */
package app.core;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.nortetec.adclient.AdClientFirebaseMessagingService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Map;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BleNotAvailableException;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeaconService extends WorkService implements BeaconConsumer {
	// watches beacons in background and deals with notifications based on that
	// runs powersaver if bluetooth permissions & api level 18+ (4.3) exist
	// loads beacon info from the server
	// reports found beacons to the server
	private static final String TAG = "Beacon AdClient";

	/**
	 * Cache folder holding beacon_list.json; set lazily by loadBeaconList on its first run.
	 */
	private File beaconDir;

	/**
	 * Recently seen beacons, oldest first, at most five; list index i is the slot written as
	 * BEACON_i and ACTION_i_type in the savedBeaconList preferences. Created in onHandleWork
	 * before binding, because RangeListener reads it.
	 */
	ArrayList<BeaconService.BeaconGroup> savedBeacons;
	/**
	 * Groups from the beacon list that are active now; created in onBeaconServiceConnect, filled
	 * by LoadBeaconsTask and searched by RangeListener for each ranged beacon.
	 */
	private ArrayList<BeaconService.BeaconGroup> activeBeacons;
	/**
	 * Monitoring regions, one per distinct key built from an active group; LoadBeaconsTask fills
	 * it and then starts monitoring each entry.
	 */
	private ArrayList<Region> regions;

	private BeaconService.MonitorListener monitorListener;
	private BeaconService.RangeListener rangeListener;

	/**
	 * Stays null until the first onHandleWork; that null check guards the one-time setup, and
	 * onDestroy unbinds only when it is set.
	 */
	BeaconManager beaconManager;

	/**
	 * VERSION from the beacon list; lists with a version above 1 are not parsed further.
	 */
	private int version;

	/**
	 * Time in milliseconds of the last successful list fetch; loaded from and saved to
	 * preferences, and compared with a 10-hour age limit.
	 */
	private long lastUpdated;

	/**
	 * Created only when the Bluetooth permission check passes on API 18 or later.
	 */
	private BackgroundPowerSaver powerSaver;

	/**
	 * Clients that bind get this messenger's binder; their messages go to BeaconHandler.
	 */
	private Messenger messenger = new Messenger(new BeaconHandler(this));

	/**
	 * True only on API 18 or later with both BLUETOOTH and BLUETOOTH_ADMIN granted; any missing
	 * part gives false.
	 */
	public static boolean hasBluetoothPermissions(Context context) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
				&& ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) ==
						PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(context,
						Manifest.permission.BLUETOOTH_ADMIN) ==
								PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * The service runs only where it can scan for beacons.
	 */
	static boolean isServiceEnabled(Context context) {
		return hasBluetoothPermissions(context);
	}

	/**
	 * Sends an empty message with the given what code; returns false for a null messenger or when
	 * the send throws RemoteException, true otherwise.
	 */
	static boolean sendMessage(Messenger messenger, int what) {
		if (messenger == null) {
			return false;
		}
		Message msg = Message.obtain(null, what, 0, 0);
		try {
			messenger.send(msg);
			return true;
		}
		catch (RemoteException ignored) {
		}
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger2.info(TAG, "Service created ...");

		// Same test as hasBluetoothPermissions, written inline against this service.
		boolean hasBlueToachPerms = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
				                            && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) ==
						                               PackageManager.PERMISSION_GRANTED
				                            && ContextCompat.checkSelfPermission(this,
				                                                             Manifest.permission.BLUETOOTH_ADMIN) ==
						                               PackageManager.PERMISSION_GRANTED;
		if (hasBlueToachPerms) {
			powerSaver = new BackgroundPowerSaver(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger2.info(TAG, "Service destroyed ...");
		// Listeners are removed only if setup ran, since beaconManager is null until the first
		// onHandleWork.
		if (beaconManager != null) {
			beaconManager.unbind(this);
			beaconManager.removeMonitorNotifier(monitorListener);
			beaconManager.removeRangeNotifier(rangeListener);
		}
	}

	@Override
	protected final void onHandleWork(Intent intent) {
		Logger2.info(TAG, "onHandleWork called");

		boolean hasBleToothPerms = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
				                           && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) ==
				                                  PackageManager.PERMISSION_GRANTED
				                           && ContextCompat.checkSelfPermission(this,
				                                                            Manifest.permission.BLUETOOTH_ADMIN) ==
				                                  PackageManager.PERMISSION_GRANTED;
		if (!hasBleToothPerms) {
			stopSelf();
		}

		String action;
		// The action string selects a task: custom_sound_off is the button action used in beacon
		// messages and mutes the phone, and an action starting with http is opened as a link.
		if (intent != null && ((action = intent.getAction()) != null)) {
			if (action.equalsIgnoreCase("custom_sound_off")) {
				muteSound(this);
			}
			else if (action.startsWith("http")) {
				Uri uri = Uri.parse(action);
				// A service has no activity task, so NEW_TASK is needed to start an activity from
				// it.
				Intent myIntent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(myIntent);
				}
				catch (ActivityNotFoundException ex) {
					// With no app able to view the link, the user gets a toast and the failure is
					// logged.
					Toast.makeText(BeaconService.this, getString(R.string.needs_a_browser),
							Toast.LENGTH_SHORT).show();
					Logger2.warn("Popup Window", "Failed to launch: " + action + " | Got " + ex.toString());
				}

			}
		}

		BeaconManager manager = null;
		boolean isAvailable = false;
		try {
			// Reuses the existing manager on later calls; any exception while getting or checking
			// it counts as unavailable.
			manager = beaconManager == null ? BeaconManager.getInstanceForApplication(getBaseContext()) : beaconManager;
			if (manager != null) {
				try {
					isAvailable = manager.checkAvailability();
				}
				catch (BleNotAvailableException e) {
					isAvailable = false;
				}
			}
		}
		catch (Exception e) {
			isAvailable = false;
		}
		if (!isAvailable) {
			stopSelf();
		}

		// One-time setup: only the first call with beaconManager still null configures, loads
		// saved beacons and binds.
		if (beaconManager == null) {
			beaconManager = manager;

			// Scan gaps in milliseconds: 300000 is 5 minutes in background, 10000 is 10 seconds in
			// foreground; background mode is off, so the foreground gap applies.
			beaconManager.setBackgroundBetweenScanPeriod(300000);
			beaconManager.setForegroundBetweenScanPeriod(10000);
			beaconManager.setBackgroundMode(false);

			// beacons seen recently, with the times their actions last ran
			savedBeacons = new ArrayList<>();
			// Must run before binding, since the listeners created by the bind callback merge
			// action times from savedBeacons.
			loadSavedBeacons();

			// The BLUETOOTH_DISABLED flag in the adclient preferences skips binding, so no
			// listeners are added and no list is loaded.
			if (!getSharedPreferences("adclient", MODE_PRIVATE).getBoolean("BLUETOOTH_DISABLED", false)) {
				bindBeaconManager();
			}
		}
	}

	@Override
	public void onBeaconServiceConnect() {
		// Connect creates fresh lists and listeners; LoadBeaconsTask below depends on
		// activeBeacons and regions existing first.
		activeBeacons = new ArrayList<>();
		regions = new ArrayList<>();
		rangeListener = new RangeListener();
		monitorListener = new MonitorListener();

		beaconManager.addMonitorNotifier(monitorListener);
		beaconManager.addRangeNotifier(rangeListener);

		// An empty argument array makes reInit false, so the server is asked again only when the
		// cached file is missing or stale.
		new LoadBeaconsTask().execute(new Boolean[0]);
	}

	public final void bindBeaconManager() {
		// The parser must be registered before bind so that scanning can decode this frame format.
		beaconManager.getBeaconParsers()
				.add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));

		beaconManager.bind(this);
	}

	/**
	 * Sets the ringer to silent and shows a toast, but only when MODIFY_AUDIO_SETTINGS is granted;
	 * otherwise it does nothing.
	 */
	public static void muteSound(ContextWrapper context) {
		boolean grantedModifyAudioSettings = ContextCompat.checkSelfPermission(context, Manifest.permission.MODIFY_AUDIO_SETTINGS)
		                                             == PackageManager.PERMISSION_GRANTED;
		if (grantedModifyAudioSettings) {
			AudioManager mode = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			mode.getRingerMode();
			mode.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			Toast.makeText(context, "Sound is off.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Reads the whole file into a buffer sized to its length with a single read and decodes it
	 * with the platform default charset; returns null when an IOException occurs.
	 */
	private static String readFile(File f) {
		String data = null;
		byte[] buffer = new byte[(int) f.length()];
		FileInputStream is = null;
		try {
			is = new FileInputStream(f);
			is.read(buffer);
			data = new String(buffer);
		}
		catch (IOException ignored) {
		}
		finally {
			try {
				is.close();
			}
			catch (Exception ignored) {}
		}
		return data;
	}

	// tells the server who we are and fetches the beacon info
	static String fetchBeaconInfo() {
		AppSession appSession = AppSession.getInstance();

		ContentValues cv = new ContentValues(11);
		cv.put("deviceUuid", appSession.getUuid());
		cv.put("advertiserId", appSession.advertisingId);
		cv.put("appName", appSession.packageName);
		cv.put("appVersion", appSession.versionCode);
		// The os value and method suffix share one choice: for example isQnx false and isAmazon
		// true give os android-kindle and method android-kindle-device.
		cv.put("os", appSession.isQnx ? "android-bb" : appSession.isAmazon ? "android-kindle" : "android");
		cv.put("osVersion", Integer.toString(Build.VERSION.SDK_INT));
		cv.put("method", (appSession.isQnx ? "android-bb" : appSession.isAmazon ? "android-kindle" : "android")
				                 + "-device");
		cv.put("beaconClientVersion", 1);
		cv.put("beaconClientVersionMinor", 2);
		cv.put("nothing", "0");

		String url = AppSession.buildUrl("adclient", "/beacons/info.json");

		return HttpRequest.fetchWithEtag(url, cv, null);
	}

	/**
	 * Posts the identity fields plus one ranged beacon's distance, identifiers and RSSI; returns
	 * true only for HTTP 200 and false on any exception, so the caller leaves lastNotified
	 * unchanged and may try again on a later ranging pass.
	 */
	static boolean reportBeacon(Beacon b) {
		AppSession appSession = AppSession.getInstance();

		try {
			ContentValues cv = new ContentValues(14);
			cv.put("deviceUuid", appSession.getUuid());
			cv.put("advertiserId", appSession.advertisingId);
			cv.put("appName", appSession.packageName);
			cv.put("appVersion", appSession.versionCode);
			cv.put("os", appSession.isQnx ? "android-bb" : appSession.isAmazon ? "android-kindle" : "android");
			cv.put("osVersion", Integer.toString(Build.VERSION.SDK_INT));
			cv.put("method", (appSession.isQnx ? "android-bb" : appSession.isAmazon ? "android-kindle" : "android")
					                 + "-device");
			cv.put("beaconClientVersion", 1);
			cv.put("beaconClientVersionMinor", 2);
			cv.put("beaconAccuracy", b.getDistance());
			cv.put("beaconMajor", b.getId2().toString());
			cv.put("beaconMinor", b.getId3().toString());
			cv.put("beaconRSSI", b.getRssi());
			cv.put("beaconUUID", b.getId1().toString());
			cv.put("nothing", "0");

			String url = AppSession.buildUrl("adclient", "/beacons/notify");

			int statusCode = HttpRequest.requestStatusCode(url, cv, 10);
			return statusCode == 200;
		}
		catch (Exception ex) {
			return false;
		}

	}

	/**
	 * Restores slots 0 to 4, stopping at the first missing BEACON_i key; each stored key is split
	 * on colons into uuid, major and minor.
	 */
	private void loadSavedBeacons() {
		SharedPreferences beaconPreferences = getSharedPreferences("savedBeaconList", MODE_PRIVATE);
		this.lastUpdated = beaconPreferences.getLong("lastUpdatedBeaconJSON", 0);

		for (int i = 0; i < 5; i++) {
			String uuid;
			if ((uuid = beaconPreferences.getString("BEACON_" + i, null)) == null) {
				break;
			}
			String[] bits = uuid.split(":");
			ArrayList<BeaconService.BeaconAction> actions = new ArrayList<>();
			for (Map.Entry<String, ?> entry : beaconPreferences.getAll().entrySet()) {
				try {
					String key = entry.getKey();
					Object o = entry.getValue();

					// An ACTION_i_type key yields the type after the prefix and separator: for
					// ACTION_0_message the substring starts at 9 and gives message. Restored
					// actions get frequency 0 and null proximities because only type and
					// lastNotified are used, through mergeActionTimes.
					if (key.startsWith("ACTION_" + i)) {
						key = key.substring(("ACTION_" + i).length() + 1);
						// Matching values that are not Long cause ClassCastException and are
						// skipped.
						long lastExecuted = (Long) o;
						actions.add(new BeaconService.BeaconAction(key, 0, null, lastExecuted));
					}
				}
				catch (ClassCastException ex) {
					// do nothing
				}
			}
			try {
				// A key that splits into fewer than three parts throws here, and that slot is
				// skipped.
				this.savedBeacons.add(i, new BeaconService.BeaconGroup(bits[0], bits[1], bits[2], actions));
			}
			catch (Exception ex) {
				ex.getMessage();
			}
		}
	}

	/**
	 * Loads the beacon list off the main thread, then onPostExecute starts monitoring the
	 * collected regions on the main thread.
	 */
	final class LoadBeaconsTask extends AsyncTask {
		LoadBeaconsTask() {
			super();
		}

		@Override
		protected final Object doInBackground(Object[] os) {
			return loadBeaconList((Boolean[]) os);
		}

		@Override
		protected final void onPostExecute(Object o) {
			// Monitoring starts for whatever regions were collected, whether loading returned true
			// or false; an empty list starts nothing.
			super.onPostExecute((Boolean) o);
			try {
				for (Region region : regions) {
					beaconManager.startMonitoringBeaconsInRegion(region);
				}
			}
			catch (RemoteException ex) {
				Logger2.error(TAG, ex.getMessage());
			}
		}

		private Boolean loadBeaconList(Boolean... reinit) {
			// A refetch is forced only when the first argument is present and true.
			boolean reInit = reinit != null && reinit.length > 0 && reinit[0];
			FileWriter out;

			try {
				// load and parse the JSON beacon info -- re-fetch it from the server if needed
				String json = null;

				// On first use the cache folder is created; if it does not exist yet, any older
				// beacons folder under the files directory is cleared first.
				if (beaconDir == null) {
					beaconDir = new File(getCacheDir().getAbsolutePath() + "/adclient/beacons/1");
					if (!beaconDir.isDirectory()) {
						File d = new File(getFilesDir().getAbsolutePath() + "/adclient/beacons/");
						if (d.isDirectory()) {
							DebugFlags.clearDirectory(d);
						}
						beaconDir.mkdirs();
					}
				}

				File infoFile = new File(beaconDir, "beacon_list.json");

				// Refetch when the cache file is missing, lastUpdated is more than 36,000,000 ms
				// (10 hours) old, or reInit is set; for example a fetch 11 hours ago triggers one,
				// 9 hours ago does not.
				if (!infoFile.exists() ||
						lastUpdated < System.currentTimeMillis() - 36000000L ||
						reInit) {
					try {
						for (Region region : regions) {
							beaconManager.stopMonitoringBeaconsInRegion(region);
						}
					}
					catch (RemoteException ex) {
						Logger2.error(TAG, ex.getMessage());
					}

					// A non-empty reply overwrites the cache file and stamps lastUpdated; an empty
					// or null reply keeps lastUpdated, so the next run tries the server again, and
					// the cached file is read instead.
					json = fetchBeaconInfo();
					if (json != null && !json.isEmpty()) {
						try {
							File newFile = new File(beaconDir, "beacon_list.json");
							out = new FileWriter(newFile, false);
							out.write(json);
							out.close();
							lastUpdated = System.currentTimeMillis();
						}
						catch (IOException ex) {
							Logger2.error(TAG, "Error while saving info file " + ex.toString());
						}
					}
					else if (infoFile.exists()) {
						json = readFile(infoFile);
					}

					// Writes lastUpdated and the saved beacons with the same key scheme
					// RangeListener uses and loadSavedBeacons reads back.
					SharedPreferences.Editor edit = getSharedPreferences("savedBeaconList", MODE_PRIVATE).edit();
					edit.putLong("lastUpdatedBeaconJSON", lastUpdated);
					for (int i = 0; i < savedBeacons.size(); i++) {
						BeaconService.BeaconGroup b = savedBeacons.get(i);
						edit.putString("BEACON_" + i, b.toKey());

						for (int j = 0; j < b.actions.size(); j++) {
							BeaconService.BeaconAction a = b.actions.get(j);
							edit.putLong("ACTION_" + i + "_" + a.type, a.lastNotified);
						}
					}
					edit.apply();
				}
				else {
					json = readFile(infoFile);
				}

				// Built-in list used when neither the server nor the cache gave any text.
				if (json == null || json.isEmpty()) {
					Logger2.error(TAG, "Using default beacon info just for shuls.");
					json = "{ \"BASE_URL\":\"beacons.example\\/beacon\\/\", \"VERSION\":\"1\", " +
							       "\"beacon_groups\":[ { \"uuid\":\"cbca52f9-8068-4678-bc8a-3ee43a6454f1\",  " +
							       "\"major\":\"-1\",  \"minor\":\"-1\",  \"categories\":[  \"shul\"  ],  " +
							       "\"start_date\":\"\",  \"end_date\":\"\",  \"actions\":[  {  \"type\":\"notify_server\",  " +
							       "\"frequency\":300,  \"proximity\":[1,2,3]  },  {  \"type\":\"message\",  " +
							       "\"frequency\":14400,  \"proximity\":[1,2]  }  ],  \"message\":{  " +
							       "\"title\":\"Shul Alert\",  \"summary\":\"\",  \"body\":\"You have just entered a shul - " +
							       "please turn off your phone!\",  \"alert\":\"beep|vibrate|led\",  \"buttons\":[  {  " +
							       "\"text\":\"Turn Off Sound\", \"action\":\"custom_sound_off\"  }  ],  \"dismiss\":\"900\"  },  " +
							       "\"beacons\":[ { \"minor\": \"[0-]\"  }  ]  } ] } ";
				}

				JSONObject jsonObject = new JSONObject(json);
				// A missing or non-numeric VERSION throws JSONException, which makes the method
				// return false.
				version = jsonObject.getInt("VERSION");
				if (version > 1) {
					return false;
				}

				JSONArray beaconGroupsArray = jsonObject.getJSONArray("beacon_groups");
				// Each group is parsed alone, then each entry in its beacons array is parsed with
				// the group as defaults, so an entry inherits every field it leaves out.
				for (int i = 0; i < beaconGroupsArray.length(); i++) {
					JSONObject beaconGroup = beaconGroupsArray.getJSONObject(i);
					BeaconService.BeaconGroup newBeaconGroup = parseGroup(beaconGroup, null);

					JSONArray beaconsArray = beaconGroup.getJSONArray("beacons");
					for (int j = 0; j < beaconsArray.length(); j++) {
						BeaconService.BeaconGroup groupDetails;
						groupDetails = parseGroup(beaconsArray.getJSONObject(j), newBeaconGroup);
						// By operator precedence, endDate 0 makes an entry active whatever its
						// start date; otherwise now must lie strictly between start and end.
						if (groupDetails.startDate < System.currentTimeMillis() &&
								groupDetails.endDate > System.currentTimeMillis() || groupDetails.endDate == 0) {
							activeBeacons.add(groupDetails);
							// The region carries only the UUID with null major and minor, and is
							// named from toKey; entries already in regions are not added twice.
							Region r = new Region("monitoringRegion:" + groupDetails.toKey(),
									Identifier.parse(groupDetails.uuid), null, null);
							if (!regions.contains(r)) {
								regions.add(r);
							}
						}
					}
				}
				return true;
			}
			catch (JSONException ex) {
			}
			return false;
		}

		/**
		 * Each field comes from the JSON object when present, else from defaults, else null or 0
		 * when defaults is null.
		 */
		private BeaconService.BeaconGroup parseGroup(JSONObject jsonObject, BeaconService.BeaconGroup defaults) {
			String uuid = jsonObject.optString("uuid", defaults == null ? null : defaults.uuid);
			String major = jsonObject.optString("major", defaults == null ? null : defaults.major.toString());
			String minor = jsonObject.optString("minor", defaults == null ? null : defaults.minor.toString());

			JSONArray categoriesArray = jsonObject.optJSONArray("categories");
			ArrayList<String> categories = new ArrayList<>();
			if (categoriesArray == null) {
				categories = defaults == null ? null : defaults.categories;
			}
			else {
				for (int i = 0; i < categoriesArray.length(); i++) {
					categories.add(categoriesArray.optString(i));
				}
			}

			// Dates are read in seconds and stored in milliseconds; inherited values are divided
			// by 1000 first, so they come through unchanged after the multiply.
			long startDate = jsonObject.optLong("start_date", defaults == null ? 0 : defaults.startDate / 1000);
			startDate *= 1000;
			long endDate = jsonObject.optLong("end_date", defaults == null ? 0 : defaults.endDate / 1000);
			endDate *= 1000;

			JSONArray actionsArray = jsonObject.optJSONArray("actions");
			ArrayList<BeaconService.BeaconAction> actions = new ArrayList<>();
			if (actionsArray == null) {
				// Without its own actions array the group shares the defaults group's list object.
				actions = defaults == null ? null : defaults.actions;
			}
			else {
				for (int i = 0; i < actionsArray.length(); i++) {
					JSONObject action = actionsArray.optJSONObject(i);
					String type = action.optString("type");

					if (type == null) {
						continue;
					}

					JSONArray proximityInts = action.optJSONArray("proximity");
					ArrayList<Integer> proximities = new ArrayList<>();
					if (proximityInts != null) {
						for (int j = 0; j < proximityInts.length(); j++) {
							proximities.add(proximityInts.optInt(j));
						}
					}
					BeaconService.BeaconAction beaconAction;
					// Frequency is read in seconds and stored in milliseconds: the defaults are
					// 300 s (300,000 ms) for notify_server and 864,000 s (10 days, 864,000,000 ms)
					// for other types.
					beaconAction = new BeaconService.BeaconAction(
							type,
							action.optInt("frequency", type.equals("notify_server") ? 300 : 10 * 24 * 3600) * 1000,
							proximities);
					actions.add(beaconAction);
				}
			}

			SearchResultData data = null;
			JSONObject message = jsonObject.optJSONObject("message");
			// A missing message inherits the defaults group's message object.
			if (message == null) {
				data = defaults == null ? null : defaults.message;
			}
			else {
				String title;
				String summary;
				String body;
				String alert;
				ArrayList<ActionButton> items;
				long dismiss;

				if (defaults == null || defaults.message == null) {
					title = message.optString("title");
					summary = message.optString("summary");
					body = message.optString("body");
					alert = message.optString("alert");
					message.optJSONArray("buttons");
					items = new ArrayList<>();
					dismiss = message.optLong("dismiss");
				}
				else {
					title = message.optString("title", defaults.message.title);
					summary = message.optString("summary", defaults.message.artist);
					body = message.optString("body", defaults.message.album);
					alert = message.optString("alert", defaults.message.url);
					items = defaults.message.items;
					dismiss = message.optLong("dismiss", defaults.message.duration);
				}

				// The buttons array decides the buttons: missing means inherit the default
				// buttons, present means build a new list from each text and action pair.
				JSONArray buttons = message.optJSONArray("buttons");
				if (buttons == null) {
					items = defaults == null || defaults.message == null ? null : defaults.message.items;
				}
				else {
					items = new ArrayList<>();
					for (int i = 0; i < buttons.length(); i++) {
						JSONObject buttonObj = buttons.optJSONObject(i);
						String text = buttonObj.optString("text");
						String action = buttonObj.optString("action");
						items.add(new ActionButton(text, action));
					}
				}
				data = new SearchResultData(title, summary, body, alert, items, dismiss);
			}
			return new BeaconService.BeaconGroup(uuid, major, minor, categories, startDate, endDate, actions, data);
		}
	}

	/**
	 * One action of a group: type names it, frequency is the minimum gap in milliseconds between
	 * runs, proximities lists allowed levels 1 to 4, and lastNotified is the last run time in
	 * milliseconds.
	 */
	final class BeaconAction {

		private BeaconService service = BeaconService.this;

		String type;
		int frequency;
		ArrayList<Integer> proximities;
		long lastNotified;

		public BeaconAction(String type, int frequency, ArrayList<Integer> proximities) {
			this(type, frequency, proximities, 0);
		}

		public BeaconAction(String type, int frequency, ArrayList<Integer> proximities, long lastNotified) {
			this.type = type;
			this.frequency = frequency;
			this.proximities = proximities;
			this.lastNotified = lastNotified;
		}

		/**
		 * Equality is by type alone, which lets indexOf find the same kind of action in another
		 * group's list.
		 */
		@Override
		public final boolean equals(Object o) {
			BeaconAction a = (BeaconAction) o;
			return type.equals(a.type);
		}
	}

	/**
	 * Either a configured pattern whose major and minor hold ranges, or a concrete ranged beacon
	 * whose major and minor hold single values.
	 */
	final class BeaconGroup {

		private BeaconService service = BeaconService.this;

		String uuid;
		PageRangeSet major;
		PageRangeSet minor;
		long startDate;
		long endDate;
		ArrayList<String> categories;
		ArrayList<BeaconService.BeaconAction> actions;
		SearchResultData message;

		/**
		 * Used when restoring saved beacons; if major or minor does not parse, both become null.
		 */
		BeaconGroup(String uuid, String major, String minor, ArrayList<BeaconService.BeaconAction> actions) {
			this.uuid = uuid;
			try {
				this.major = new RangePattern(major);
				this.minor = new RangePattern(minor);
			}
			catch (NumberFormatException ex) {
				this.major = null;
				this.minor = null;
			}
			this.actions = actions;
		}

		BeaconGroup(String uuid,
		            String major,
		            String minor,
		            ArrayList<String> categories,
		            long startDate,
		            long endDate,
		            ArrayList<BeaconService.BeaconAction> actions,
		            SearchResultData message) {
			this.uuid = uuid;
			this.categories = categories;
			this.startDate = startDate;
			this.endDate = endDate;
			this.actions = actions;
			this.message = message;
			try {
				this.major = new RangePattern(major);
				this.minor = new RangePattern(minor);
			}
			catch (NumberFormatException ex) {
				this.major = null;
				this.minor = null;
			}
		}

		/**
		 * Built from a ranged beacon; id1 is taken as the UUID and id2 and id3 as major and minor.
		 */
		BeaconGroup(Beacon beacon) {
			this.uuid = beacon.getId1().toString();
			try {
				this.major = new RangePattern(beacon.getId2().toString());
				this.minor = new RangePattern(beacon.getId3().toString());
			}
			catch (NumberFormatException ex) {
				this.major = null;
				this.minor = null;
			}

		}

		/**
		 * Joins uuid, major and minor with colons; loadSavedBeacons splits the stored value on the
		 * same character.
		 */
		final String toKey() {
			return this.uuid + ":" + this.major + ":" + this.minor;
		}

		@Override
		public final boolean equals(Object o) {
			// ArrayList.indexOf(bb) calls bb.equals on each element, so bb's ranges are tested
			// against each saved group's first values.
			return matches((BeaconService.BeaconGroup) o);
		}

		/**
		 * Takes the first major and minor value of the given group and tests them against this
		 * group's ranges, with a case-insensitive UUID compare, so call it on the pattern with the
		 * concrete beacon as argument.
		 */
		public final boolean matches(BeaconService.BeaconGroup group) {
			int major = group.major.toArray()[0];
			int minor = group.minor.toArray()[0];

			return group.uuid.equalsIgnoreCase(this.uuid) &&
					this.major.contains(major) &&
					this.minor.contains(minor);
		}

		/**
		 * Copies configuration onto a ranged beacon but keeps its own identifiers; each action
		 * type not already present is added as a fresh action with lastNotified 0.
		 */
		final void copyFrom(BeaconService.BeaconGroup group) {
			this.categories = group.categories;
			this.startDate = group.startDate;
			this.endDate = group.endDate;

			for (BeaconService.BeaconAction action : group.actions) {
				if (this.actions == null) {
					this.actions = new ArrayList<>();
				}

				if (this.actions.indexOf(action) < 0) {
					this.actions.add(service.new BeaconAction(action.type, action.frequency, action.proximities));
				}
			}

			this.message = group.message;
		}

		/**
		 * Carries lastNotified over by action type from a saved group, so limits hold across
		 * ranging passes and restarts.
		 */
		public final void mergeActionTimes(BeaconService.BeaconGroup savedGroup) {
			for (BeaconService.BeaconAction action : savedGroup.actions) {
				int index = this.actions.indexOf(action);
				if (index >= 0) {
					this.actions.get(index).lastNotified = action.lastNotified;
				}
			}
		}
	}

	final class RangeListener implements RangeNotifier {

		private BeaconService service = BeaconService.this;

		@Override
		public final void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
			for (Beacon b : beacons) {
				// check active beacons to see if we are watching for this beacon
				BeaconService.BeaconGroup bb = new BeaconService.BeaconGroup(b);
				Logger2.info("Beacons AC", "I see a beacon, " + b.getIdentifiers().toString() +
						", in region [" + region.getUniqueId() + "], about " +
						b.getDistance() + " meters away.");

				// The first active group that matches wins; beacons that match none keep null
				// actions and are then skipped.
				for (int i = 0; i < service.activeBeacons.size(); i++) {
					if (service.activeBeacons.get(i).matches(bb)) {
						bb.copyFrom(service.activeBeacons.get(i));
						int index = service.savedBeacons.indexOf(bb);
						if (index >= 0) {
							bb.mergeActionTimes(service.savedBeacons.get(index));
						}
						break;
					}
				}
				boolean persistBeacon = false;
				// Actions run only inside the start date and before the end date, with an end date
				// of 0 meaning no end.
				if (bb.actions != null &&
						bb.startDate < java.lang.System.currentTimeMillis() &&
						(bb.endDate > java.lang.System.currentTimeMillis() || bb.endDate == 0)) {
					for (int i = 0; i < bb.actions.size(); i++) {
						BeaconService.BeaconAction a = bb.actions.get(i);
						if (a != null) {
							// map the distance in meters to a proximity level
							int proximityVal;
							// Distance in meters maps to a level: -1 (unknown) gives 4, 0.5 gives
							// 1, 2 gives 2 and 7 gives 3.
							if (b.getDistance() == -1) {
								proximityVal = 4;
							}
							else if (b.getDistance() < 1) {
								proximityVal = 1;
							}
							else if (b.getDistance() < 3) {
								proximityVal = 2;
							}
							else {
								proximityVal = 3;
							}
							// Due when the gap since the last run exceeds frequency and the level
							// is allowed: with frequency 300,000 ms, a run 4 minutes ago is
							// skipped and one 6 minutes ago runs.
							boolean needToNotify = (a.lastNotified < java.lang.System.currentTimeMillis() - a.frequency) &&
									a.proximities.contains(proximityVal);

							if (needToNotify) {
								if (a.type.equals("notify_server")) {
									// Only a successful report stamps the time, so a failed one is
									// retried on a later pass.
									if (reportBeacon(b)) {
										a.lastNotified = System.currentTimeMillis();
									}
								}
								else {
									if (a.type.equals("message")) {
										// Messages in the shul category are shown only when the
										// SHUL_ALERT_ENABLED option is true; other messages are
										// always shown.
										if (!bb.categories.contains("shul") ||
												(Boolean) AppSession.getInstance().getOptions(true).getValue("SHUL_ALERT_ENABLED")) {
											// show popup message to user
											AdClientFirebaseMessagingService.showBeaconNotification(service, "alert",
													bb.message, bb.categories);

											a.lastNotified = System.currentTimeMillis();
										}
									}
								}
								// Persistence is requested whenever an action was due, whether or
								// not it actually ran.
								persistBeacon = true;
								continue;
							}
						}
						Calendar calendarToday = Calendar.getInstance();
						Calendar calendarLastNotified = Calendar.getInstance();
						calendarLastNotified.setTimeInMillis(a.lastNotified);
						DateFormat formatResult = DateFormat.getDateTimeInstance();
						formatResult.format(calendarToday.getTime());
					}

					// Removing and re-adding keeps the list ordered oldest first; when more than
					// four remain the oldest is dropped, so there are at most five, matching the
					// five slots loadSavedBeacons reads.
					int index = service.savedBeacons.indexOf(bb);
					if (index >= 0) {
						service.savedBeacons.remove(index);
					}

					if (service.savedBeacons.size() > 4) {
						service.savedBeacons.remove(0);
					}

					service.savedBeacons.add(bb);
					if (persistBeacon) {
						// Saves to preferences only when an action was due; otherwise the
						// reordered list lives only in memory.
						SharedPreferences.Editor edit = service.getSharedPreferences("savedBeaconList", MODE_PRIVATE).edit();
						edit.putLong("lastUpdatedBeaconJSON", service.lastUpdated);
						for (int i = 0; i < service.savedBeacons.size(); i++) {
							BeaconService.BeaconGroup savedBb = service.savedBeacons.get(i);
							edit.putString("BEACON_" + i, savedBb.toKey());

							savedBb.toKey();

							for (int j = 0; j < savedBb.actions.size(); j++) {
								BeaconService.BeaconAction a = savedBb.actions.get(j);
								edit.putLong("ACTION_" + i + "_" + a.type, a.lastNotified);
							}
						}
						edit.apply();
					}
				}
			}
		}
	}

	// find out when a region becomes active/inactive, and start/stop ranging in it
	final class MonitorListener implements MonitorNotifier {

		private BeaconService service = BeaconService.this;

		/**
		 * Ranging region from the most recent entry; didExitRegion stops this one rather than the
		 * region passed in.
		 */
		private Region lastRegion;

		@Override
		public final void didEnterRegion(Region region) {
			Logger2.info(TAG, "I just entered a region for the first time! Region: " + region.getUniqueId());
			// Ranging copies the entered region's identifiers under the fixed id rangingBeacon;
			// its results arrive in RangeListener.
			lastRegion = new Region("rangingBeacon",
					region.getId1(), region.getId2(), region.getId3());
			try {
				service.beaconManager.startRangingBeaconsInRegion(lastRegion);
			}
			catch (Exception e) {
				Logger2.error(TAG, e.getMessage());
			}
		}

		@Override
		public final void didExitRegion(Region region) {
			Logger2.info(TAG, "I no longer see a beacon in region: " + region.getUniqueId());
			try {
				service.beaconManager.stopRangingBeaconsInRegion(lastRegion);
			}
			catch (Exception e) {
				Logger2.error(TAG, e.getMessage());
			}
		}

		@Override
		public final void didDetermineStateForRegion(int state, Region region) {
			// The state is only logged; ranging starts and stops in the enter and exit callbacks.
			Logger2.info(TAG, "I have just switched from seeing/not seeing beacons in this region: " + region
					                                                                                           .getUniqueId() + ", " +
					                  state);
		}
	}
}

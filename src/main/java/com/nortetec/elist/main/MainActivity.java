/*
 * Runs the app's main screen. Startup goes through several stages: onCreate clears stale map files
 * once, starts background initialisation and loads the location store from the shared
 * DatabaseCache, then either runs the disclosure permission check or continues in
 * shouldShowRationale. shouldShowRationale shows a dialog when the cache reports no databases and
 * otherwise requests the mandatory permissions. onPermissionsResolved then moves one step per
 * callback (overlay dialog, optional permissions, background inflation), and setupUI2 wires the
 * drawer, toolbar, margins and search bar to the inflated view. The fields currentLocation and
 * locationAttached track which location database is open and whether this activity opened it;
 * getCurrentLocation, selectLocation and onStop keep them in step, and static helpers give outside
 * listeners access to private state.
 */
package com.nortetec.elist.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.nortetec.elist.R;
import com.nortetec.elist.appwidgets.ShortcutSelectorActivity;
import com.nortetec.elist.install.CallerIDInstaller;
import com.nortetec.elist.install.download_screen.DatabaseManagerActivity;
import com.nortetec.elist.magazine.MagazineMainActivity;
import com.nortetec.elist.search.SearchActivity;

import java.io.File;
import java.io.IOException;

import app.core.ActionClickListener;
import app.core.AlertClickListener;
import app.core.AlertOptionsSyncTask;
import app.core.DatabaseCache;
import app.core.EventCategory;
import app.core.DatabaseInstaller;
import app.core.AnimatedView;
import app.core.AssetReader;
import app.core.DatabaseInstallRunnable;
import app.core.BackgroundInitTask;
import app.core.BaseActivity2;
import app.core.BasePermissionActivity;
import app.core.CancelListener;
import app.core.ContactDatabase;
import app.core.ClassifiedSubmitActivity;
import app.core.ClickableBase;
import app.core.SyncController;
import app.core.ContactFile;
import app.core.DataFileFilter;
import app.core.DownloadCancelListener;
import app.core.DownloadDialogClickListener;
import app.core.EventTracker;
import app.core.FeatureFlags;
import app.core.FeedbackActivity;
import app.core.GoogleSignInActivity;
import app.core.HeaderClickListener;
import app.core.HomeFragment;
import app.core.ClearDownloadsListener;
import app.core.ListFragment;
import app.core.ListingCorrectionActivity;
import app.core.ListingIndex;
import app.core.LocationNavigationView;
import app.core.LocationPopup;
import app.core.Logger2;
import app.core.LoginDialogClickListener;
import app.core.MagazineHeaderLoader;
import app.core.MagazineSection;
import app.core.MagazineSectionSpec;
import app.core.MainActivityDialogClickListener;
import app.core.MainDrawerListener;
import app.core.MarginAnimation;
import app.core.NoLocationsNegativeListener;
import app.core.NotificationDismissListener;
import app.core.AdMessageManager;
import app.core.NotificationTipRunnable;
import app.core.OpenDatabaseManagerListener;
import app.core.OpenManagerClickListener;
import app.core.OverlayPermissionNegativeListener;
import app.core.OverlayPermissionPositiveListener;
import app.core.PermissionCallback;
import app.core.PermissionCancelListener;
import app.core.QuitClickListener;
import app.core.ScrollVisibilityListener;
import app.core.HideAnimatorListener;
import app.core.SettingsActivity;
import app.core.SettingsActivity2;
import app.core.SignInCancelListener;
import app.core.SmartListApp;
import app.core.SnackbarActionListener;
import app.core.StartupTimings;
import app.core.TipManager;
import app.core.ViewToggleListener;
import app.core.WebLoginActivity;

import app.core.InflateFinishedListener;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The main activity. It shows the navigation drawer and lets the user
 * navigate between the different types of data.
 */
public class MainActivity extends BasePermissionActivity implements
    NavigationView.OnNavigationItemSelectedListener, View.OnClickListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		CallerIDInstaller.InstallCallback
{
	/** All available locations, taken from the database manager in onCreate. */
	public ContactDatabase locations;

	/** Location selector in the drawer. */
	public LocationNavigationView navigationView;

	/** Drawer layout. */
	public DrawerLayout drawerLayout;

	/** The current Index database */
	private ContactFile currentLocation;

	/** A Database manager to reopen database indexes, when needed */
	private DatabaseCache locationManager;

	/** Action bar height in pixels. */
	public int actionBarSize;

	/** Whether the current location database is open. */
	private boolean locationAttached;

	/** Snackbar showing a notification received while the app is open. */
	public Snackbar snackbar;

	/** Snackbar showing a tip, set by NotificationTipRunnable. */
	public Snackbar tipSnackbar;

	private String logTag = "MainActivity";

	/** State to be used when re-creating fragments. */
	public Bundle savedState = null;

	/**
	 * Set when the optional permissions are requested and more than a day has passed since the
	 * last auto sync launch. It is consumed at the end of the same onPermissionsResolved call.
	 */
	private boolean autoSyncPending = false;

	/**
	 * Search bar state as the animations track it. animateSearchBar reads it to choose the
	 * starting width, and the static accessors let code outside the class change it.
	 */
	private int searchBarVisibility = View.GONE;

	/**
	 * Shared by all instances and initialised once per process from FeatureFlags.isTablet(). Only
	 * clearFirstRun changes it afterwards.
	 */
	private static boolean firstRun = FeatureFlags.isTablet();

	public static int getSearchBarVisibility(MainActivity activity) {
		return activity.searchBarVisibility;
	}

	/**
	 * Returns the state it stores, so callers can use the assignment inside an expression.
	 */
	public static int setSearchBarVisibility(MainActivity activity, int state) {
		activity.searchBarVisibility = state;
		return state;
	}

	/**
	 * Lets code outside the class reach the private setupUI2 with an inflated activity_main view.
	 */
	public static void runSetupUI(MainActivity activity, View contentView) {
		activity.setupUI2(contentView);
	}

	/**
	 * Shows the notification as an indefinite snackbar over the fragment container and records the
	 * receipt with both trackers. The snackbar is kept in the field, so showListFragment can
	 * dismiss it later.
	 */
	public static void showNotificationSnackbar(MainActivity activity, String notificationId, String title, String message, boolean openOnDismiss) {
		activity.snackbar = Snackbar.make(activity.findViewById(R.id.fragment_container), title + " " + message, Snackbar.LENGTH_INDEFINITE);

		FeatureFlags.sendEventFull(activity, "Notification", "Received In App", notificationId, 0L, title, null);
		AdMessageManager.sendTrackingEvent(notificationId, "received_in_app");

		activity.snackbar.addCallback(new NotificationDismissListener(activity, openOnDismiss, notificationId, title));
		activity.snackbar.setAction(R.string.snackbar_view, new SnackbarActionListener(activity, notificationId, title));
		activity.snackbar.show();
	}

	/**
	 * Fixes home to false, so the bar moves to the full width when end is true and to the left
	 * margin otherwise.
	 */
	public static void startSearchBarAnimation(MainActivity activity, boolean end, boolean toHome) {
		activity.animateSearchBar(false, end, toHome);
	}

	/**
	 * Returns true only when the magazine detail activity actually started.
	 */
	public static boolean tryOpenNotification(MainActivity activity, String notificationId) {
		return activity.openNotification(notificationId);
	}

	public static boolean isFirstRun() {
		return firstRun;
	}

	/**
	 * Always returns false, the value just stored.
	 */
	public static boolean clearFirstRun() {
		firstRun = false;

		return firstRun;
	}

	/**
	 * Maps each mandatory permission to the string resource that explains it. Two permissions may
	 * share one explanation, as both contact permissions do. READ_CALL_LOG is in this set and also
	 * in the secondary one.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public final ArrayMap getPrimaryPermissions()
	{
    	Logger2.log("MainActivityPermission", "getMandatoryPermissions");

    	ArrayMap<String, Integer> permissions = new ArrayMap<>();

		permissions.put("android.permission.ACCESS_FINE_LOCATION", R.string.permission_location);
		permissions.put("android.permission.CALL_PHONE", R.string.permission_phone);
		permissions.put("android.permission.WRITE_CONTACTS", R.string.permission_contacts);
		permissions.put("android.permission.READ_CONTACTS", R.string.permission_contacts);
		permissions.put("android.permission.READ_PHONE_STATE", R.string.permission_phone);
		permissions.put("android.permission.READ_CALL_LOG", R.string.permission_call_log);

		return permissions;
	}

	/**
	 * The optional set is requested with code 2 only after the mandatory set, and it holds just
	 * the call log permission.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public final ArrayMap getSecondaryPermissions()
	{
		Logger2.log("MainActivityPermission", "getOptionalPermissions");

		ArrayMap<String, Integer> permissions = new ArrayMap<>();
		permissions.put("android.permission.READ_CALL_LOG", R.string.permission_call_log);

		return permissions;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Delete cached map data files once.
		try {
			// This preference file holds one flag, so the four files below are deleted at most
			// once. The flag is written whatever the deletes return; only an exception before that
			// point leaves it unset, and then the step runs again on the next launch.
			SharedPreferences prefs = getSharedPreferences("google_bug_154855417", MODE_PRIVATE);

			if (!prefs.contains("fixed")) {
				File zoomFiles = new File(getFilesDir(), "ZoomTables.data");
				File saveFiles = new File(getFilesDir(), "SavedClientParameters.data.cs");
				File parmFiles = new File(getFilesDir(), "DATA_ServerControlledParametersManager.data." + getBaseContext().getPackageName());
				File parmFilesV1 = new File(getFilesDir(), "DATA_ServerControlledParametersManager.data.v1." + getBaseContext().getPackageName());

				zoomFiles.delete();
				saveFiles.delete();
				parmFiles.delete();
				parmFilesV1.delete();

				prefs.edit().putBoolean("fixed", true).apply();
			}
		} catch (Exception exception) {
			// If this doesn't save and run next time so be it
		}

		// Checkpoints are milliseconds derived from System.nanoTime, so they can be compared only
		// with each other and not with wall-clock time.
		StartupTimings.Registry.points.put("MainActivity", System.nanoTime() / 1000000L);
		StartupTimings.Registry.points.put("MainActivity onCreate", System.nanoTime() / 1000000L);

        // Kept for setupUI2 and onPermissionsResolved. A non-null state makes the layout inflate
        // synchronously below and keeps the fragment manager's old fragment instead of adding a
        // new home fragment.
        savedState = savedInstanceState;

        FeatureFlags.initializeFromMainActivity(this);

		CallerIDInstaller.getInstance();
		// Registers this activity so the installer's result arrives in onResult at the end of this
		// class.
		CallerIDInstaller.setCallback(this);

        // Background initialisation runs on its own thread, in parallel with the rest of onCreate.
        new Thread(new BackgroundInitTask(this)).start();

		// Clears the data directory under the files dir before the database cache is read.
		if (DatabaseInstaller.FileDeleter.deleteDirectory(this, getFilesDir().getAbsolutePath() + "/data")) {
			StartupTimings.Registry.points.get("MainActivity onCreate");
		}

		locationManager = DatabaseCache.getInstance2(getApplicationContext());

		DatabaseCache dbHelper = locationManager;

		// When the cache has no store yet, currentDb is cleared before a new store is made.
		// getCurrentLocation then picks a current database again through ensureCurrentDb.
		if (dbHelper.store == null) {
			dbHelper.currentDb = null;
			dbHelper.store = new ContactDatabase(dbHelper.appContext);
		}

		// locations refers to the same store object the cache holds, so a change made through
		// either one is seen through both.
		locations = dbHelper.store;

        // Rebuild the index when the launching intent asks for it.
		Intent myIntent = getIntent();

        // The extra is read with a false default, so a launch without extras skips the rebuild.
        if (myIntent != null && myIntent.getExtras() != null && myIntent.getExtras().getBoolean("force_create_index", false)) {
			DatabaseCache indexHelper = locationManager;

			if (indexHelper.cache == null) {
				indexHelper.cache = new ListingIndex();
			}

			// The index rebuild runs on this thread; only the alert option sync after it goes to a
			// background thread.
			indexHelper.cache.rebuildIndex(this);
			// The ad client takes the new locations' addresses and categories.
			new Thread(new AlertOptionsSyncTask(this, indexHelper)).start();
		}

		// Restore content view.
		if (savedState != null) {
			// With a saved state, setupUI2 runs at once on a synchronously inflated view. Without
			// one, the view is inflated in the background later, in onPermissionsResolved.
			setupUI2(getLayoutInflater().inflate(R.layout.activity_main, null, false));
		}

		// A stored value other than 1 means the disclosure is not yet agreed, so the permission
		// check runs with PermissionCallback. Otherwise startup goes straight on in
		// shouldShowRationale.
		if (FeatureFlags.getDisclosureAgreed() != 1) {
			AssetReader.checkPermissions(this, new PermissionCallback(this), true);
		} else {
			shouldShowRationale();
		}

		// Removing the checkpoint here means the entry exists only while onCreate is running.
		if (StartupTimings.Registry.points.get("MainActivity onCreate") != null) {
			StartupTimings.Registry.points.remove("MainActivity onCreate");
		}
	}

	/**
	 * Continues startup after the disclosure step. With no databases it shows one of two dialogs
	 * and goes no further. Only when the cache counts at least one database does it request the
	 * mandatory permissions with code 1.
	 */
	public final void shouldShowRationale() {
		StartupTimings.Registry.points.put("MainActivity onCreateContinue", System.nanoTime() / 1000000L);

		Logger2.log("MainActivity", "onCreateContinue Start");

		DatabaseCache dbHelper = DatabaseCache.getInstance2(this);
		if (dbHelper.getDbCount() == 0) {
			// Both preferences are '|'-separated lists with matching positions. The display names
			// build the message, and the file names go to the download listener.
			String downloadedDbsDisplay = FeatureFlags.getStringPref(this, "DownloadedDatabasesDisplay", "");
			String downloadedDbs = FeatureFlags.getStringPref(this, "DownloadedDatabases", "");

			Logger2.log("AUTO_UPDATES", "backedUpDbsList=" + downloadedDbs);

			// Offer to download the previously downloaded databases again
			if (!downloadedDbsDisplay.isEmpty()) {
				StringBuilder message = new StringBuilder();
				message.append(getString(R.string.first_load_request));
				// The pipe is escaped because split takes a regular expression; an unescaped |
				// would split between every character.
				String[] displayFilenames = downloadedDbsDisplay.split("\\|");
				String[] dbFilenames = downloadedDbs.split("\\|");

				// Example with names A, B and C: "A, " then "A, B, ". At the last name the
				// trailing ", " becomes " & ", giving "A, B & C, ", and the two deletes below
				// leave "A, B & C". One name gives "A", and two give "A & B".
				for (int i = 0; i < displayFilenames.length; i++) {
					if (i != 0 && i == displayFilenames.length - 1) {
						// The ", " after the name before the last gives way to " & ".
						message.setLength(message.length() - 2);
						message.append(" & ");
					}

					message.append(displayFilenames[i] + ", ");
				}

				// Drop the trailing ", "
				message.deleteCharAt(message.length() - 1);
				message.deleteCharAt(message.length() - 1);

				message.append(getString(R.string.first_load_request_end));

				MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(this);

				alert.setMessage(message.toString());

				alert.setPositiveButton(android.R.string.yes, new DownloadDialogClickListener(this, dbFilenames));
				alert.setNegativeButton(R.string.no, new ClearDownloadsListener(this));
				alert.setNeutralButton(R.string.open, new OpenDatabaseManagerListener(this));
				alert.setOnCancelListener(new DownloadCancelListener(this));

				alert.create().show();
			} else {
				int numDbs;

				if (this == null) {
					numDbs = -1;
				} else {
					// Counts the entries under files/data that pass DataFileFilter. File.list
					// returns null when the directory is missing or cannot be read, and that
					// counts as zero.
					String[] files = new File(getFilesDir().getAbsolutePath() + "/data").list(new DataFileFilter());

					if (files == null) {
						numDbs = 0;
					} else {
						numDbs = files.length;
					}
				}

				MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(this);

				// A positive count means data files exist on disk although the cache counted none,
				// and that selects the second error message.
				alert.setMessage(numDbs > 0 ? R.string.no_databases_error2 : R.string.message_no_databases);

				alert.setPositiveButton(R.string.open_manager, new OpenManagerClickListener(this));
				alert.setNegativeButton(R.string.quit_app, new NoLocationsNegativeListener(this));
				alert.setOnCancelListener(new CancelListener(this));

				alert.create().show();
			}
		} else {
			requestPermissions(getPrimaryPermissions(), 1);
		}

		Logger2.log("MainActivity", "onCreateContinue End");

		if (StartupTimings.Registry.points.get("MainActivity onCreateContinue") != null) {
			StartupTimings.Registry.points.remove("MainActivity onCreateContinue");
		}
	}

	/**
	 * Moves the rest of startup forward one step per call. The overlayRequested and
	 * optionalRequested flags ensure each of the first branches runs at most once, so repeated
	 * callbacks go through the overlay dialog, then the optional permissions, then layout
	 * inflation. A type 1 result with any denied permission ends the activity instead.
	 */
	@Override
	public final void onPermissionsResolved(int permissionType, String[] deniedPermissions) {
		Logger2.log("Permission", "onPermissionResponse, permissionType=" + permissionType);

		// Only denials in the mandatory set (type 1) are fatal; denied optional permissions fall
		// through to the next steps.
		if (permissionType == 1 && deniedPermissions != null && deniedPermissions.length > 0) {
			Toast.makeText(
					this,
					"App needs permissions to continue. Please restart App. You can also change your permissions by going to Settings -> Apps -> Smartlist.",
					Toast.LENGTH_LONG).show();

			finish();
		} else if (!overlayRequested && Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)
				&& new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName()))
						.resolveActivityInfo(getPackageManager(), 0) != null) {
			// This branch needs API 23 or later, no overlay permission yet, and a settings screen
			// that resolves for this package. The flag is set first, so the branch is entered at
			// most once.
			overlayRequested = true;

			if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
				MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(this);
				// Looks up a string named str_continue at runtime. getIdentifier returns 0 when no
				// such string exists, and then the literal label is used.
				int identifier = getResources().getIdentifier("str_continue", "string", getPackageName());
				String continueLabel = identifier > 0 ? getString(identifier) : "Continue";

				alert.setTitle(getString(R.string.overlay_permission_title)).setMessage(R.string.overlay_permission_message).setOnCancelListener(new PermissionCancelListener(this))
						.setPositiveButton(continueLabel, new OverlayPermissionPositiveListener(this))
						.setNegativeButton(getResources().getString(android.R.string.cancel), new OverlayPermissionNegativeListener(this));
				alert.create().show();
			} else {
				// Calls back in with type 2 and no denials, so the chain moves on to its next
				// step.
				onPermissionsResolved(2, null);
			}
		} else if (!optionalRequested) {
			optionalRequested = true;
			requestPermissions(getSecondaryPermissions(), 2);
			// The last launch defaults to 0, so a first run always counts as due. 86400000 ms is
			// 24 hours; a launch 25 hours ago gives 90000000, which is greater, so auto sync is
			// due.
			long lastLaunch = getSharedPreferences("smartlistOptions", MODE_PRIVATE).getLong("LastAutoSyncLaunch", 0L);
			autoSyncPending = System.currentTimeMillis() - lastLaunch > 86400000L;
		} else if (savedState == null) {
			// Inflate the main layout in the background. The inflated view comes back through
			// the callback, and runSetupUI then hands it to setupUI2.
			new AsyncLayoutInflater(this).inflate(R.layout.activity_main, null, new InflateFinishedListener(this));
		}

		// Checked after the branch chain, so the install can be scheduled in the same call that
		// requests the optional permissions. The timestamp is written before the task runs, so
		// another launch within 24 hours skips it.
		if (autoSyncPending) {
			autoSyncPending = false;

			getSharedPreferences("smartlistOptions", MODE_PRIVATE).edit().putLong("LastAutoSyncLaunch", System.currentTimeMillis()).apply();

			// new Handler() binds to the calling thread's looper, and the runnable runs there 9
			// seconds later.
			new Handler().postDelayed(new DatabaseInstallRunnable(this), 9000L);
		}
	}

	/**
	 * Wires the inflated layout into the activity. It does nothing when the activity is finishing
	 * or, from API 17 where isDestroyed exists, destroyed. Views are looked up on contentView
	 * until setContentView further down attaches it.
	 */
	private void setupUI2(View contentView)
	{
		StartupTimings.Registry.points.put("setupUI callBack", System.nanoTime() / 1000000L);

        // Check if finishing or destroyed.
        if (!this.isFinishing() && (Build.VERSION.SDK_INT < 17 || !this.isDestroyed())) {
			// Create the location selector list.
			navigationView = (LocationNavigationView) contentView.findViewById(R.id.nav_view);
			// Drawer item clicks are routed to onNavigationItemSelected.
			navigationView.setNavigationItemSelectedListener(this);

			// Find toolbar and set it as the action bar.
			final Toolbar toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);

			// The toolbar becomes the support action bar whose title and home display are set near
			// the end of this method.
			getDelegate().setSupportActionBar(toolbar);

			if (TipManager.instance == null) {
				TipManager.instance = new TipManager(this);
			}

			// Tips 1, 14 and 15 are anchored to the toolbar and the drawer view; the TipManager
			// singleton is created on first use.
			TipManager.instance.showTip(this, 1, toolbar, false);

			if (TipManager.instance == null) {
				TipManager.instance = new TipManager(this);
			}

			TipManager.instance.showTip(this, 14, navigationView, false);

			if (TipManager.instance == null) {
				TipManager.instance = new TipManager(this);
			}

			TipManager.instance.showTip(this, 15, navigationView, false);

			// Find the drawer view
			drawerLayout = (DrawerLayout) contentView.findViewById(R.id.drawer_layout);

			// Setup drawer behavior
			ActionBarDrawerToggle toggle = new MainDrawerListener(this, this, drawerLayout, toolbar);

			// syncState after adding the listener sets the toolbar's drawer icon to match the
			// drawer's current open or closed state.
			drawerLayout.addDrawerListener(toggle);
			toggle.syncState();

			// Read the action bar height
			TypedValue typedValue = new TypedValue();

			// If the theme lacks the attribute, actionBarSize stays 0 and every size derived from
			// it below becomes zero.
			if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
				actionBarSize = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
			}

			View recyclerView = contentView.findViewById(R.id.recycler_view);
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();

			// Shifting left by one doubles the value. With a 168 px bar, the list and snackbar
			// layouts start 336 px down, and the app bar below is 504 px tall with a 168 px
			// minimum.
			lp.topMargin = actionBarSize << 1;
			recyclerView.setLayoutParams(lp);

			View snackbarLayout = contentView.findViewById(R.id.snackbar_layout);
			lp = (ViewGroup.MarginLayoutParams) snackbarLayout.getLayoutParams();

			lp.topMargin = actionBarSize << 1;
			snackbarLayout.setLayoutParams(lp);

			View ourBar = contentView.findViewById(R.id.appbar);
			lp = (ViewGroup.MarginLayoutParams) ourBar.getLayoutParams();

			lp.height = actionBarSize * 3;
			ourBar.setLayoutParams(lp);
			ourBar.setMinimumHeight(actionBarSize);

			// Location requested by a home-screen shortcut.
			int defaultDbIndex;
			// launchFromShortcut stores the location code under this extra, and getDbIndex maps it
			// to a position. Only a non-negative result opens a location.
			String shortCutName = getIntent().getStringExtra("android.intent.extra.shortcut.NAME");

			if (shortCutName == null) {
				defaultDbIndex = -1;
			} else {
				defaultDbIndex = locationManager.getDbIndex(shortCutName);
			}

			// There are three cases. A shortcut location is opened; a restored state only
			// refreshes the drawer's location menu and leaves the old fragment in place; a fresh
			// start adds a home fragment.
			if (defaultDbIndex >= 0) {
				Logger2.log(logTag, "ActivityHome launching to ListView");

				selectLocation(defaultDbIndex);
			} else if (savedState != null) {
				Logger2.log(logTag, "setupUI(), savedInstanceState is not null, using old fragment");
				ContactFile current = getCurrentLocation(false);
				navigationView.updateLocationMenu(locations, current != null ? current.dbName : null);
			} else {
				Logger2.log(logTag, "setupUI(), savedInstanceState is null, creating new fragment");

				// Check if finishing
				if (!this.isFinishing() && (Build.VERSION.SDK_INT < 17 || ! this.isDestroyed())) {
					// Place the home fragment
					HomeFragment homeFragment = new HomeFragment();
					// commitAllowingStateLoss lets the transaction proceed even if the state has
					// already been saved, since this can run from a background inflation callback.
					getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, homeFragment, HomeFragment.getTitle()).commitAllowingStateLoss();
				}
			}

			navigationView.getHeaderView(0).setOnClickListener(new HeaderClickListener(this));
			// From here on, findViewById on the activity sees this layout.
			setContentView(contentView);

			// The list needs the search bar of the content view set just above.
			if (defaultDbIndex >= 0) {
				// Without these extras the list opens at page 0 with no category (-1), and the
				// index rebuild flag is passed as true.
				final int toPage = getIntent().getIntExtra("toPages", 0);
				final int cat = getIntent().getIntExtra("yellowPageCategory", -1);

				showListFragment(toPage, cat, true);
			}

			ActionBar actionBar = getDelegate().getSupportActionBar();

			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setTitle(getString(R.string.no_city_name));

			// Runs through the view's message queue 150 ms later, with the view and action bar it
			// needs.
			contentView.postDelayed(new NotificationTipRunnable(this, contentView, actionBar), 150L);

			if (StartupTimings.Registry.points.get("setupUI callBack") != null) {
				StartupTimings.Registry.points.remove("setupUI callBack");
			}

			final AnimatedView searchBar = (AnimatedView) findViewById(R.id.search_bar);

			searchBar.setText("");

			SharedPreferences options = getSharedPreferences("smartlistOptions", MODE_PRIVATE);

			// Smart search counts as on when the preference has never been written, and the hint
			// text follows that setting.
			boolean value = options.getBoolean("SmartSearchOn", true);

			// Below API 21 the hint is plain text. From API 21 a single space goes first, an
			// ImageSpan over that one character draws the search icon, and the hint text follows.
			if (Build.VERSION.SDK_INT < 21) {
				searchBar.setHint(getString(value ? R.string.smart_hint : R.string.search_hint));
			} else {
				SpannableStringBuilder builder = new SpannableStringBuilder();

				builder.append(" ");
				builder.setSpan(new ImageSpan(this, R.drawable.ic_search_smartlist_black_24dp), builder.length() - 1, builder.length(), 0);
				builder.append(getString(value ? R.string.smart_hint : R.string.search_hint));

				searchBar.setHint(builder);
			}
		}
	}

	/**
	 * On non-tablet devices, MENU and SOFT_LEFT are remapped to MEDIA_TOP_MENU before dispatch.
	 * The copy keeps every other field of the event, so handlers see the same timing, action and
	 * source with only the key code changed.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (!FeatureFlags.isTablet()) {
			int keyCode = event.getKeyCode();

			keyCode = keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SOFT_LEFT ? KeyEvent.KEYCODE_MEDIA_TOP_MENU : keyCode;

			// If we changed it then create a new event
			if (keyCode != event.getKeyCode()) {
				event = new KeyEvent(event.getDownTime(), event.getEventTime(), event.getAction(), keyCode, event.getRepeatCount(), event.getMetaState(), event.getDeviceId(), event.getScanCode(), event.getFlags(), event.getSource());
			}
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// All three codes are handled, so the drawer toggles whether or not the key was remapped.
		// The key is consumed even when the drawer does not exist yet.
		if ((keyCode == KeyEvent.KEYCODE_SOFT_LEFT || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_MEDIA_TOP_MENU) && event.getAction() == KeyEvent.ACTION_DOWN) {
			boolean isDrawerOpen;

			isDrawerOpen = drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);

			if (isDrawerOpen) {
				drawerLayout.closeDrawer(GravityCompat.START);
				drawerLayout.clearFocus();
			} else if (drawerLayout != null) {
				drawerLayout.openDrawer(GravityCompat.START);

				drawerLayout.requestFocus();
			}

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The database is closed only when this activity opened it. Clearing locationAttached
		// makes the next getCurrentLocation(true) open it again.
		if (currentLocation != null && locationAttached) {
			currentLocation.close(this);
			locationAttached = false;
		}

		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public void onBackPressed() {
		// An open drawer takes the back press first, then the fragment in the container may
		// consume it, and only otherwise does the activity handle it. Any fragment in the
		// container must implement ClickableBase for the cast to succeed.
		if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
			return;
		}

		ClickableBase fragment = (ClickableBase) getSupportFragmentManager().findFragmentById(R.id.fragment_container);

		if (fragment == null || !fragment.consumesClick()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		// Clicks that use this activity as listener go to the fragment in the container; with no
		// fragment there, the click is ignored.
		ClickableBase frag = (ClickableBase) getSupportFragmentManager().findFragmentById(R.id.fragment_container);

		if (frag != null) {
			frag.onClick(view);
		}
	}

	/**
	 * Logs the search and starts SearchActivity with the query and a bundle holding SearchTypeKey:
	 * 3 for all locations, 1 for the current one. The logged search_term is the searchType
	 * argument, not searchText. The local branch opens the current location database to read its
	 * label.
	 */
	public final void startSearch(String searchText, boolean global, String searchType) {
		Bundle appData = new Bundle();
		getSupportFragmentManager().findFragmentById(R.id.fragment_container);

		if (global) {
			FeatureFlags.sendEvent(this, "Search", "All", "Home");

			Bundle bundle = new Bundle();
			bundle.putString("search_term", searchType);
			bundle.putString("database", "all");
			SmartListApp.getAnalytics(this).logEvent("search", bundle);

			appData.putInt("SearchTypeKey", 3);
		} else {
			FeatureFlags.sendEvent(getBaseContext(), "Search", locationManager.getDbName(), "List");

			Bundle bundle = new Bundle();
			bundle.putString("search_term", searchType);
			bundle.putString("database", getCurrentLocation(true).dbLabel);
			SmartListApp.getAnalytics(this).logEvent("search", bundle);

			appData.putInt("SearchTypeKey", 1);
		}

		Intent intent = new Intent(Intent.ACTION_SEARCH, null, this, SearchActivity.class);
		intent.putExtra(SearchManager.QUERY, searchText);
		intent.putExtra(SearchManager.APP_DATA, appData);

		startActivity(intent);
	}

	/**
	 * Fills the cached location from the cache's current database on first use, asking the cache
	 * to choose one if it has none. With andOpen it also opens the database once, and
	 * locationAttached prevents a second open. An IOException shows its message and finishes the
	 * activity, but the unopened location is still returned.
	 */
	public final ContactFile getCurrentLocation(boolean andOpen) {
		if (currentLocation == null) {
			DatabaseCache dbHelper = locationManager;

			if (dbHelper.currentDb == null) {
				dbHelper.ensureCurrentDb();
			}

			currentLocation = dbHelper.currentDb;
			// A location taken fresh from the cache counts as not opened here, so the next andOpen
			// call opens it.
			locationAttached = false;
		}

		if (currentLocation != null && andOpen && !locationAttached) {
			try {
				currentLocation.open(this);
				locationAttached = true;
			} catch (IOException exception) {
				Toast.makeText(this, exception.getMessage(), Toast.LENGTH_SHORT).show();

				finish();
			}
		}

		return currentLocation;
	}

	/**
	 * Switches to the location at locationIx: it closes the one this activity opened, selects the
	 * new one in the cache and opens it. Asking for the index the cache already holds returns true
	 * without reopening. On failure the cache goes back to the old index, but that location stays
	 * unopened with locationAttached false, so getCurrentLocation(true) opens it again later.
	 */
	private boolean selectLocation(int locationIx) {
		int oldLocationIx = locationManager.dbIndex;

		if (locationIx == oldLocationIx) {
			return true;
		}

		if (locationAttached) {
			currentLocation.close(this);
			locationAttached = false;
		}

		currentLocation = locationManager.selectDb(locationIx, false);
		// Connect to database
		try {
			currentLocation.open(this);
			locationAttached = true;

			return true;
		} catch (Exception exception) {
			// If unable to open switch back to previous location
			Logger2.log(logTag, "selectLocation failed: " + exception);
			Toast.makeText(this, exception.getMessage() != null ? exception.getMessage() : exception.toString(), Toast.LENGTH_SHORT).show();
			currentLocation = locationManager.selectDb(oldLocationIx, false);

			return false;
		}
	}

	/**
	 * These connection callbacks are required by the implemented client interfaces and do nothing
	 * here.
	 */
	@Override
	public void onConnected(Bundle bundle) {

	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	/**
	 * From API 11 this uses the default view factory. Below that it returns null, which tells the
	 * inflater to create the view itself.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		if (Build.VERSION.SDK_INT >= 11) {
			return super.onCreateView(parent, name, context, attrs);
		}

		return null;
	}

	/**
	 * Handles a drawer selection by item id, or by group for location entries. It always closes
	 * the drawer and returns true, so every item counts as handled. The manage and old settings
	 * entries finish this activity after starting the next one.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		int id = item.getItemId();
		int groupId = item.getGroupId();

		if (id == R.id.nav_manage || id == R.id.manageLocations) {
			startActivity(new Intent(this, DatabaseManagerActivity.class));
			finish();
		} else if (id == R.id.nav_share) {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_link_and_lead));
			startActivity(Intent.createChooser(sendIntent, getString(R.string.how_do_you_want_to_share)));
			FeatureFlags.sendEvent(this, "Share App", "Initiated", null);
			// Both share events are sent as soon as the chooser opens, whatever the user then
			// does.
			FeatureFlags.sendEvent(this, "Share App", "Possibly Submitted", null);
		} else if (id == R.id.nav_bug_alert) {
			FeedbackActivity.start2(this);
		} else if (id == R.id.nav_report_incorrect_location) {
			ListingCorrectionActivity.launch(this, null);
		} else if (id == R.id.nav_classified_submit) {
			FeatureFlags.sendEvent(this, "Submit Classified", "Initiated", "Menu");

			startActivity(new Intent(this, ClassifiedSubmitActivity.class));
		} else if (id == R.id.nav_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
		} else if (id == R.id.nav_favorites) {
			startActivity(new Intent(this, EventCategory.class).putExtra(EventCategory.EXTRA_GROUP_NAME, EventCategory.RECENT_GROUP));
		} else if (groupId == R.id.locationGroup) {
			// selectedLocation is compared with the current dbName, so picking the current
			// location does nothing. Otherwise the location is opened, the bars take the location
			// colours, the magazine section prefs are reset, and a fresh home fragment replaces
			// the content.
			if (!getCurrentLocation(false).dbName.equals(navigationView.selectedLocation)) {
				selectLocation(locations.indexOf(navigationView.selectedLocation));

				if (Build.VERSION.SDK_INT >= 21) {
					getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.location_status_bar));
				}

				getDelegate().getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.location_action_bar)));

				// Reset the section state pref to -1 to hide the new smartpages icon
				SharedPreferences.Editor prefs = getSharedPreferences("magazine_prefs", MODE_PRIVATE).edit();
				Context applicationContext = getApplicationContext();

				if (MagazineHeaderLoader.instance == null && applicationContext != null) {
					MagazineHeaderLoader.instance = new MagazineHeaderLoader(applicationContext.getApplicationContext());
				}

				final MagazineHeaderLoader sections = MagazineHeaderLoader.instance;

				for (int i = 0; i < sections.magazineSections.size(); ++i) {
					MagazineSection section = sections.magazineSections.get(i);

					// A section without a spec is stored under the bare key PREF_SECTION_, so all
					// such sections share one entry.
					prefs.putInt("PREF_SECTION_" + (section.spec != null ? section.spec.name : ""), -1);
				}

				for (int i = 0; i < sections.classifiedSections.size(); ++i) {
					MagazineSection section = sections.classifiedSections.get(i);

					prefs.putInt("PREF_SECTION_" + (section.spec != null ? section.spec.name : ""), -1);
				}

				Logger2.log("Smartpages", "setting num new smartpages to -1");
				// commit writes synchronously on this thread, unlike the apply calls used
				// elsewhere in this class.
				prefs.commit();

				HomeFragment homeFragment = new HomeFragment();
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, homeFragment, HomeFragment.getTitle()).commit();
			}
		} else if (id == R.id.nav_classifieds) {
			// Logs the event with the currentLocation field as it stands, without the lazy lookup
			// of getCurrentLocation. It then opens the magazine at section type 3 with the
			// location label and code.
			EventTracker eventTracker = SmartListApp.getLifecycleHelper();
			ContactFile trackedLocation = currentLocation;

			SmartListApp.getLifecycleHelper();
			eventTracker.logEvent(trackedLocation, EventTracker.eventName(MagazineSectionSpec.sectionTypeName(3), "Notifications"));

			Intent intent = new Intent(this, MagazineMainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("LocationName", getCurrentLocation(false) != null ? getCurrentLocation(false).dbLabel : null);
			bundle.putString("LocationCode", getCurrentLocation(false) != null ? getCurrentLocation(false).dbName : null);
			bundle.putInt("argSectionType", 3);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (id == R.id.nav_callerid) {
			CallerIDInstaller.getInstance();

			// Without caller ID permissions this asks for them; with them, it only shows a fixed
			// dialog.
			if (!FeatureFlags.isCallerIdPermissionsGranted(this)) {
				CallerIDInstaller.getInstance();

				CallerIDInstaller.sendPermissionRequest((BaseActivity2) this);
			} else {
				MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(this);

				dialog.setMessage("Caller ID is installed.\nVersion: 99");
				dialog.setNeutralButton(android.R.string.ok, new QuitClickListener(this));
				dialog.create().show();
			}
		} else if (id == R.id.nav_old_settings) {
			startActivity(new Intent(this, SettingsActivity2.class));
			finish();
		} else if (id == R.id.nav_smartpages) {
			startActivity(new Intent(this, MagazineMainActivity.class).putExtra("argSectionType", 1));
		} else if (id == R.id.nav_view_magazine) {
			Intent intent = new Intent(this, MagazineMainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("LocationName", getCurrentLocation(false) != null ? getCurrentLocation(false).dbLabel : null);
			bundle.putString("LocationCode", getCurrentLocation(false) != null ? getCurrentLocation(false).dbName : null);
			FeatureFlags.sendEvent(this, MagazineSectionSpec.sectionTypeName(1), "Opened", null);
			bundle.putInt("argSectionType", 1);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (id == R.id.nav_login) {
			MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
			final View dv = getLayoutInflater().inflate(R.layout.login_selection_dialog, null);

			MaterialAlertDialogBuilder titledBuilder = alertDialogBuilder.setView(dv);
			getResources();
			titledBuilder.setTitle("Log in");

			// The dialog is created before the listeners are attached, because each button's
			// listener takes this dialog instance.
			final AlertDialog alertDialog = alertDialogBuilder.create();

			((SignInButton) dv.findViewById(R.id.google_login_button)).setOnClickListener(new LoginDialogClickListener(this, alertDialog));
			((Button) dv.findViewById(R.id.cancel_button)).setOnClickListener(new ActionClickListener(this, alertDialog));
			(dv.findViewById(R.id.appple_login_button)).setOnClickListener(new SignInCancelListener(this, alertDialog));

			alertDialog.show();

			// Invalidates menu items to enable other menu options
			supportInvalidateOptionsMenu();
		} else if (id == R.id.nav_logout) {
			Logger2.log(logTag, "logged in with: " + FeatureFlags.getLoginMethod());

			// Method 0 starts the Google flow and 1 the web flow, both with ACTION 0. Method -1
			// clears the login in place and generates a new install id. Any other value changes
			// nothing except the menu refresh below.
			if (FeatureFlags.getLoginMethod() == 0) {
				Intent intent = new Intent(getBaseContext(), GoogleSignInActivity.class);

				intent.putExtra("ACTION", 0);

				startActivity(intent);
			} else if (FeatureFlags.getLoginMethod() == 1) {
				Intent intent = new Intent(getBaseContext(), WebLoginActivity.class);

				intent.putExtra("ACTION", 0);

				startActivity(intent);
			} else if (FeatureFlags.getLoginMethod() == -1) {
				FeatureFlags.setLoginConfirmed(this, "", -1);

				FeatureFlags.generateInstallId();
			}
			// Invalidates menu items to enable other menu options
			supportInvalidateOptionsMenu();
		} else if (id == R.id.nav_goToLocation) {
			// The popup requires a current location, which is opened first; with none, a toast is
			// shown instead.
			if (getCurrentLocation(true) != null) {
				LocationPopup.show(this, 10);
			} else {
				Toast.makeText(this, getString(R.string.no_locations), Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.nav_info) {
			MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(this);

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

			View dv = inflater.inflate(R.layout.about_dialog, null);

			getResources();
			alert.setTitle(Html.fromHtml("<font color='-14575885'>" + FeatureFlags.getAppName() + "</font>"));
			alert.setPositiveButton(R.string.ok, null);
			alert.setNegativeButton(R.string.credits, new MainActivityDialogClickListener(this));
			alert.setNeutralButton(R.string.license, new AlertClickListener(this));
			alert.setInverseBackgroundForced(true);

			Drawable appIcon = null;

			// getPackageInfo only decides whether the icon is loaded. If it throws
			// NameNotFoundException, appIcon stays null and the dialog shows no icon.
			try {
				getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
				appIcon = getResources().getDrawable(R.drawable.ic_notification);
			} catch (PackageManager.NameNotFoundException e) {
			}

			if (appIcon != null) {
				alert.setIcon(appIcon);
			}

			TextView text = (TextView) dv.findViewById(R.id.AboutVersion);

			text.setText(text.getText().toString().replace("X.XX", FeatureFlags.getAppVersionName()));

			TextView text2 = (TextView) dv.findViewById(R.id.AboutCopyright);

			text2.setText(text2.getText().toString().replace("XXXX", FeatureFlags.getCopyrightYear()));

			alert.setView(dv);
			alert.create().show();
		}

		// Runs for every item, including those that started another activity or finished this one.
		if (drawerLayout != null) {
			drawerLayout.closeDrawer(GravityCompat.START);
		}

		return true;
	}

	/**
	 * Shows a {@link ListFragment} with the given parameters.
	 *
	 * @param searchType    Type of list to show; type 2 hides the search bar.
	 * @param categoryKey   Category to show, -1 for none.
	 * @param forceNewIndex Passed on to the fragment.
	 */
	public final void showListFragment(final int searchType, final int categoryKey, boolean forceNewIndex) {
		ContactDatabase allLocations = this.locations;

		// A null entries array counts as zero locations, so the toast is shown and no fragment is
		// added.
		if ((allLocations.entries != null ? allLocations.entries.length : 0) <= 0) {
			Toast.makeText(this, "You have no locations to search! Go to 'Manage Locations\u2026' in the side menu to download.", Toast.LENGTH_LONG).show();

			return;
		}

		if (this.isFinishing()) {
			return;
		}

		// Any notification snackbar is dismissed so it does not stay over the new list.
		if (snackbar != null) {
			snackbar.dismiss();
		}

		// Show the fragment
		final ListFragment frag = ListFragment.newInstance(searchType, true, categoryKey, forceNewIndex);
		// Uses commit rather than commitAllowingStateLoss, so calling this after the state has
		// been saved throws IllegalStateException.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, frag, ListFragment.getFragmentTag()).commit();
		setSearchBarState(searchType == 2 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Fades the floating button to the target alpha over the short animation time and moves the
	 * search bar with it. It does nothing unless both views are in the current layout. The button
	 * is set visible first so a fade-out is visible, and the listener receives the target state.
	 * The bar moves toward the action bar width when visible is true and toward the left margin
	 * otherwise.
	 */
	public final void setFabVisible(boolean visible) {
		final FloatingActionButton fab = ((FloatingActionButton)findViewById(R.id.fab));
		final AnimatedView searchBar = ((AnimatedView)findViewById(R.id.search_bar));

		if (fab != null && searchBar != null) {
			// Retrieve and cache the system's default "short" animation time.
			int lAnimationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

			// Start from the opposite alpha.
			ViewCompat.setAlpha(fab, visible ? 0f : 1f);
			fab.setVisibility(View.VISIBLE);

			// Fade to the target alpha.
			ViewCompat.animate(fab).alpha(visible ? 1f : 0f).setDuration(lAnimationTime).setListener(new ScrollVisibilityListener(this, visible, fab));

			animateSearchBar(visible, false, true);
		}
	}

	/**
	 * Uses the same fade as setFabVisible for the secondary text. The search bar is only checked
	 * for existence here and is not moved.
	 */
	public final void setSecondaryTextVisible(boolean visible) {
		final TextView secondaryText = ((TextView) findViewById(R.id.secondary_text));
		final AnimatedView searchBar = ((AnimatedView) findViewById(R.id.search_bar));

		if (secondaryText != null && searchBar != null) {
			// Retrieve and cache the system's default "short" animation time.
			int lAnimationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

			// Start from the opposite alpha.
            ViewCompat.setAlpha(secondaryText, visible ? 0f : 1f);
            secondaryText.setVisibility(View.VISIBLE);

			// Fade to the target alpha.
			ViewCompat.animate(secondaryText).alpha(visible ? 1f : 0f).setDuration(lAnimationTime).setListener(new ViewToggleListener(this, visible, secondaryText));
		}
	}

	/**
	 * Changes the bar's margin through MarginAnimation, from startWidth by endWidth - startWidth,
	 * while fading it. The target is actionBarSize for home, the screen width less both margins
	 * for end, and the left margin otherwise. Example: screen 1080, margin 24, bar 168, tracked
	 * state GONE, end and toHome true: start 168, target 1032, change 864.
	 */
	private void animateSearchBar(boolean home, boolean end, boolean toHome) {
		final AnimatedView searchBar = ((AnimatedView)findViewById(R.id.search_bar));

		if (searchBar == null) {
			return;
		}

		int mAnimationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) searchBar.getLayoutParams();
		DisplayMetrics metrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int adjustedWidth = metrics.widthPixels - (lp.leftMargin << 1);

		int endWidth = home ? actionBarSize : (end ? adjustedWidth : lp.leftMargin);
		int startWidth = adjustedWidth;

		if (searchBarVisibility == View.VISIBLE) {
			startWidth = searchBar.getMeasuredWidth();
		} else if (home) {
			startWidth = lp.leftMargin;
		} else if (toHome) {
			startWidth = actionBarSize;
		}

		Animation lAnimation = new MarginAnimation(this, lp, startWidth, endWidth - startWidth, searchBar);

		// Only the plain case (neither home nor end) runs for the full short time. The others take
		// half, using integer division, so 200 ms becomes 100 ms.
		lAnimation.setDuration(!home && !end ? (long) mAnimationTime : mAnimationTime / 2);

		// Fade the search bar in, or out when it is moving to the end.
		// The bar fades out only when it moves to the end and is not going home.
		ViewCompat.animate(searchBar).alpha(home || !end ? 1f : 0f).setDuration(mAnimationTime).setListener(new HideAnimatorListener(this, searchBar, end));

		// The margin animation and the fade start together and run in parallel. The fade lasts the
		// full short time even when the margin animation takes half.
		searchBar.startAnimation(lAnimation);
	}

	/**
	 * VISIBLE shows the bar at once and records GONE as the tracked state, so the next
	 * animateSearchBar starts from the left margin or actionBarSize instead of the measured width.
	 * GONE animates the bar to the end, and any other value animates it to the left margin.
	 */
	public final void setSearchBarState(int state) {
		// Show it right away; any other state is reached through an animation
		if (state == View.VISIBLE) {
			final AnimatedView searchBar = ((AnimatedView) findViewById(R.id.search_bar));

			searchBar.setVisibility(View.VISIBLE);
			searchBarVisibility = View.GONE;
			return;
		}

		animateSearchBar(false, state == View.GONE, true);
	}

	@SuppressLint("InlinedApi")
	public static void launchFromShortcut(ShortcutSelectorActivity activity, String locationCode) {
		if (locationCode != null) {
			Intent mainIntent = new Intent(activity, MainActivity.class);
			mainIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, locationCode);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			activity.startActivity(mainIntent);
		}
	}

	/**
	 * Opens a notification's magazine detail through a deep link, but only when the loader has
	 * notification sections. On success NotificationIdToShow is reset to empty; on failure a toast
	 * is shown and the stored id is kept.
	 */
	private boolean openNotification(String notificationId) {
		Context applicationContext = getApplicationContext();

		if (MagazineHeaderLoader.instance == null && applicationContext != null)
		{
			MagazineHeaderLoader.instance = new MagazineHeaderLoader(applicationContext.getApplicationContext());
		}

		if (MagazineHeaderLoader.instance.notificationSections.size() == 0) {
			return false;
		}

		boolean succeeded = false;

		Logger2.log("MainActivity", "Opening notification on app open, as notifications are off.");

		FeatureFlags.sendEventWithDimension(this, MagazineSectionSpec.sectionTypeName(3) + " Link on Open App", notificationId, null, "Notification");

		// notificationId is appended to the query as it is, without URL encoding.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("smartlist://magazine_details?"
				+ "sectionType=3"
				+ "&sectionName=Notifications"
				+ "&id=" + notificationId
				+ "&medium=smartlist"));

		try {
			startActivity(intent);
			succeeded = true;
		} catch (ActivityNotFoundException exception) {
			Toast.makeText(this, getString(R.string.alert_magazine_detail_failed), Toast.LENGTH_SHORT).show();
		}

		if (succeeded) {
			FeatureFlags.setStringPref(this, "NotificationIdToShow", "");
		}

		return succeeded;
	}

    /**
     * Codes 9 and 10 start contact sync only when the first result is a grant and the activity is
     * not finishing; code 10 passes true to startSync. Every other code goes to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    	Logger2.log("MainActivityPermission", "onRequestPermissionsResult, requestCode=" + requestCode + ", permissions=" + permissions.toString() + ", grantResults=" + grantResults);

    	// Request codes 9 and 10 are the contact sync permissions
    	if (requestCode != 9 && requestCode != 10) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		} else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && !isFinishing()) {
			if (SyncController.instance == null) {
				SyncController.instance = new SyncController(this);
			}

			SyncController.instance.startSync(requestCode == 10);
		}
	}

    /**
     * Code 1 passes the caller ID install result to the installer. Code 100 puts the first speech
     * recognition result into the search bar, and a result with null data is ignored. Every code
     * first goes to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                CallerIDInstaller.getInstance();
                CallerIDInstaller.showResult(this, requestCode, resultCode);

                return;
            case 100:
                // Speech input result
                AnimatedView searchBar = (AnimatedView) findViewById(R.id.search_bar);

                if (data != null) {
                    searchBar.setText(data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0));
                }

                break;
            case 101:
                return;
            default:
                break;
        }
    }

	/**
	 * The install callback registered in onCreate; it only logs.
	 */
	@Override
	public final void onResult() {
		Logger2.log("CallerIDInstaller", "PrefsActivity, in onCallerIdPermissionsResponse");
	}

}

/*
 * Holds process-wide static state: build and device facts, the user's stored settings, and helpers
 * for preferences and analytics hits. initialize fills the build and device fields and then calls
 * loadPreferences, which first migrates older stored values while a marker is absent. It then
 * loads typefaces into FontHolder, registers notification channels on API 26 and later, and
 * returns an already started StartupTask thread. Most setters change one field and then call
 * savePreferences, which rewrites all sixteen persisted fields; the popup setters write only their
 * own key. Keyed reads and writes go through getPrefs, which picks the preferences file from the
 * key alone.
 */
package app.core;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.nortetec.elist.main.MainActivity;
import com.nortetec.elist.viewscreen.ViewActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Static holder for app information, device traits and the stored
 * user preferences, plus helpers for analytics events.
 */
public final class FeatureFlags {

    /**
     * Guards initializeFromActivity so that it runs initialize at most once per process;
     * initializeFromMainActivity sets this flag but never reads it.
     */
    private static boolean activityInitialized = false;
    /**
     * Written only by fetchAdvertisingId and read by getAdvertisingId; it stays null until a
     * lookup succeeds.
     */
    static String advertisingId;

    /**
     * Blocking Play services lookup of the advertising id, made through the application context.
     * On an IOException or either Play services exception the field is left unchanged, so callers
     * see the last value found, or null.
     */
    static void fetchAdvertisingId(Context context) {

        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
        }
        catch(IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            // No advertising id available
        }
        if(adInfo != null) {
            advertisingId = adInfo.getId();
            adInfo.isLimitAdTrackingEnabled();
        }
    }

    /**
     * Only the first call in a process runs initialize, so later activities reuse the loaded state
     * and start no further startup thread; the thread that initialize returns is discarded here.
     */
    public static void initializeFromActivity(Activity activity) {

        if(!activityInitialized) {
            initialize(activity);
            activityInitialized = true;
        }
    }

    /**
     * Always reruns initialize, even after another activity has already done so: it reloads every
     * stored setting and starts another startup thread. It then sets the flag, which turns
     * initializeFromActivity into a no-op.
     */
    public static void initializeFromMainActivity(MainActivity activity) {

        initialize(activity);
        activityInitialized = true;
    }

    /**
     * Each of the sixteen fields gets its own editor and asynchronous apply in the file getPrefs
     * picks for its key. The three email keys and both font scales land in the base file; the rest
     * go to the _no_backup file. Popup interval and frequency are not written here. A null String
     * is stored as a removal, so a null logoutFailedToken or authCode deletes its key and loads
     * back as null.
     */
    private static void savePreferences(Context context) {

        String userEmail2 = userEmail;
        SharedPreferences.Editor userEmail3 = getPrefs(context, "UserEmail").edit();
        userEmail3.putString("UserEmail", userEmail2);
        userEmail3.apply();

        String userEmailLogin2 = userEmailLogin;
        SharedPreferences.Editor userEmailLogin3 = getPrefs(context, "UserEmailLogin").edit();
        userEmailLogin3.putString("UserEmailLogin", userEmailLogin2);
        userEmailLogin3.apply();

        String userEmailPassword2 = userEmailPassword;
        SharedPreferences.Editor userEmailPassword3 = getPrefs(context, "UserEmailPassword").edit();
        userEmailPassword3.putString("UserEmailPassword", userEmailPassword2);
        userEmailPassword3.apply();

        Float listFontScale2 = listFontScale;
        SharedPreferences.Editor listFontScale3 = getPrefs(context, "ListFontScale").edit();
        listFontScale3.putFloat("ListFontScale", listFontScale2);
        listFontScale3.apply();

        Float viewFontScale2 = viewFontScale;
        SharedPreferences.Editor viewFontScale3 = getPrefs(context, "ViewFontScale").edit();
        viewFontScale3.putFloat("ViewFontScale", viewFontScale2);
        viewFontScale3.apply();

        int disclosureAgreed2 = disclosureAgreed;
        SharedPreferences.Editor disclosureAgreed3 = getPrefs(context, "DisclosureAgreed").edit();
        disclosureAgreed3.putInt("DisclosureAgreed", disclosureAgreed2);
        disclosureAgreed3.apply();

        String uuid2 = uuid;
        SharedPreferences.Editor uuid3 = getPrefs(context, "uuid").edit();
        uuid3.putString("uuid", uuid2);
        uuid3.apply();

        String userAuthenticationGcm2 = userAuthenticationGcm;
        SharedPreferences.Editor userAuthenticationGcm3 = getPrefs(context, "UserAuthenticationGCM").edit();
        userAuthenticationGcm3.putString("UserAuthenticationGCM", userAuthenticationGcm2);
        userAuthenticationGcm3.apply();

        long lastContactShareDate2 = lastContactShareDate;
        SharedPreferences.Editor lastContactShareDate3 = getPrefs(context, "LastContactShareDate").edit();
        lastContactShareDate3.putLong("LastContactShareDate", lastContactShareDate2);
        lastContactShareDate3.apply();

        int lastContactShareCount2 = lastContactShareCount;
        SharedPreferences.Editor lastContactShareCount3 = getPrefs(context, "LastContactShareCount").edit();
        lastContactShareCount3.putInt("LastContactShareCount", lastContactShareCount2);
        lastContactShareCount3.apply();

        int lastContactShareSent2 = lastContactShareSent;
        SharedPreferences.Editor lastContactShareSent3 = getPrefs(context, "LastContactShareSent").edit();
        lastContactShareSent3.putInt("LastContactShareSent", lastContactShareSent2);
        lastContactShareSent3.apply();

        String loginConfirmed2 = loginConfirmed;
        SharedPreferences.Editor loginConfirmedEditor = getPrefs(context, "LoginConfirmed").edit();
        loginConfirmedEditor.putString("LoginConfirmed", loginConfirmed2);
        loginConfirmedEditor.apply();

        int loginMethod2 = loginMethod;
        SharedPreferences.Editor loginMethodEditor = getPrefs(context, "LoginMethod").edit();
        loginMethodEditor.putInt("LoginMethod", loginMethod2);
        loginMethodEditor.apply();

        boolean callerIdPermissionsGranted2 = callerIdPermissionsGranted;
        SharedPreferences.Editor callerIdPermissionsGrantedEditor = getPrefs(context, "CallerIdPermissionsGranted").edit();
        callerIdPermissionsGrantedEditor.putBoolean("CallerIdPermissionsGranted", callerIdPermissionsGranted2);
        callerIdPermissionsGrantedEditor.apply();

        String logoutFailedToken2 = logoutFailedToken;
        SharedPreferences.Editor logoutFailedTokenEditor = getPrefs(context, "LogoutFailedToken").edit();
        logoutFailedTokenEditor.putString("LogoutFailedToken", logoutFailedToken2);
        logoutFailedTokenEditor.apply();

        String authCode2 = authCode;
        SharedPreferences.Editor authCodeEditor = getPrefs(context, "AuthCode").edit();
        authCodeEditor.putString("AuthCode", authCode2);
        authCodeEditor.apply();
    }

    /**
     * Fills the static fields, fonts and channels, then returns a thread that is already running
     * StartupTask, so callers may join it or ignore it. Each call repeats all of this and starts a
     * new thread.
     */
    public static Thread initialize(Context context) {

        // Fallbacks are assigned before the try, so an exception while reading the label or
        // package info leaves any value not yet read at its fallback. An app name already read
        // from the string resource survives a later failure.
        appName = "smartlist";
        copyrightYear = "0000";
        appVersionName = "0.00";
        appVersionCode = 0;
        try {

            appName = context.getString(R.string.app_name);
            copyrightYear = "2020";
            context.getPackageName();
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(packInfo != null) {
                // When package info is found, the package manager's application label replaces the
                // name taken from the string resource.
                appName = context.getPackageManager().getApplicationLabel(packInfo.applicationInfo).toString();
            }
            appVersionName = packInfo.versionName;
            appVersionCode = packInfo.versionCode;
        }
        catch(Exception e) {
            // Use defaults
        }

        isTablet = context.getResources().getBoolean(R.bool.is_tablet);
        // isBlackBerry and isKindle decide the string that getPlatformName returns.
        isBlackBerry = System.getProperty("os.name").equals("qnx");
        isKindle = android.os.Build.MANUFACTURER.equals("Amazon");
        // Only ConnectionResult.SUCCESS counts. Any other status, such as an update being
        // required, marks Play services as unavailable.
        playServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;

        // Settings are loaded before the fonts, the channels and the startup thread, so every
        // settings field is filled by the time the thread starts.
        loadPreferences(context);

        // Each createFromAsset reads its asset file on the calling thread. The results go into
        // FontHolder's static fields, where other code reads them.
        FontHolder.bold = android.graphics.Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Bold.ttf");
        FontHolder.boldItalic = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-BoldItalic.ttf");
        Typeface black = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Black.ttf");
        Typeface blackItalic = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-BlackItalic.ttf");
        FontHolder.light = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Light.ttf");
        FontHolder.italic = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Italic.ttf");
        FontHolder.regular = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf");
        Typeface lightItalic = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-LightItalic.ttf");
        FontHolder.semibold = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Semibold.ttf");
        FontHolder.semiboldItalic = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-SemiboldItalic.ttf");


        // Notification Channels
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // Get the notification manager system service
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Create the first channel
            String id = "smartlist_callerid";
            String channelNameImportant = "Caller ID";
            String channelDescription = "This allows Smartlist to show Caller ID on Notification Bar";
            // A channel is created only when its id is not yet registered, so an existing channel,
            // along with any settings the user changed on it, is left as it is.
            if(notificationManager.getNotificationChannel(id) == null) {

                NotificationChannel mChannel = new NotificationChannel(
                        id,
                        channelNameImportant,
                        NotificationManager.IMPORTANCE_HIGH
                );
                mChannel.setDescription(channelDescription);
                // The null sound and null vibration pattern give this channel neither sound nor
                // vibration, despite IMPORTANCE_HIGH.
                mChannel.setSound(null, null);
                mChannel.setVibrationPattern(null);

                // Register the channel with the system
                notificationManager.createNotificationChannel(mChannel);
            }

            // Create the second channel (Other)
            String channelNameOther = "Other";
            String channelDescriptionOther = "All other notifications";
            // Same check for the second channel, which gets the same importance and the same
            // silent settings.
            if(notificationManager.getNotificationChannel("channel_id_default") == null) {

                NotificationChannel mChannelOther = new NotificationChannel(
                        "channel_id_default",
                        channelNameOther,
                        NotificationManager.IMPORTANCE_HIGH
                );
                mChannelOther.setDescription(channelDescriptionOther);
                mChannelOther.setSound(null, null);
                mChannelOther.setVibrationPattern(null);

                // Register the channel with the system
                notificationManager.createNotificationChannel(mChannelOther);
            }
        }

        // Fork off a background thread and return immediately
        Thread t = new Thread(new StartupTask(context));
        // Started before the method returns; initialize never waits for StartupTask to finish.
        t.start();
        return t;
    }

    /**
     * Missing keys fall back to the defaults given inline. Because apply updates the in-memory
     * copy at once, the reads below already see values the migration queued a moment earlier.
     */
    private static void loadPreferences(Context context) {

        // Migrate everything
        if(!getPrefs(context, "CopiedOldPrefs").getBoolean("CopiedOldPrefs", false)) {
            migrateOldPreferences(context);
        }

        userEmail = getPrefs(context, "UserEmail").getString("UserEmail", "");
        userEmailLogin = getPrefs(context, "UserEmailLogin").getString("UserEmailLogin", "");
        userEmailPassword = getPrefs(context, "UserEmailPassword").getString("UserEmailPassword", "");
        listFontScale = getPrefs(context, "ListFontScale").getFloat("ListFontScale", 1);
        viewFontScale = getPrefs(context, "ViewFontScale").getFloat("ViewFontScale", 1);
        disclosureAgreed = getPrefs(context, "DisclosureAgreed").getInt("DisclosureAgreed", 0);
        uuid = getPrefs(context, "uuid").getString("uuid", "");
        userAuthenticationGcm = getPrefs(context, "UserAuthenticationGCM").getString("UserAuthenticationGCM", "");
        lastContactShareDate = getPrefs(context, "LastContactShareDate").getLong("LastContactShareDate", 0);
        lastContactShareCount = getPrefs(context, "LastContactShareCount").getInt("LastContactShareCount", 0);
        lastContactShareSent = getPrefs(context, "LastContactShareSent").getInt("LastContactShareSent", 0);
        loginConfirmed = getPrefs(context, "LoginConfirmed").getString("LoginConfirmed", "");
        // The loginMethod default follows the stored token. With no token it is -1; with any token
        // it is 0, the method that confirmLogin stores. For example, LoginConfirmed "" and no
        // LoginMethod key yield -1.
        int defaultValue = loginConfirmed.isEmpty() ? -1 : 0;
        loginMethod = getPrefs(context, "LoginMethod").getInt("LoginMethod", defaultValue);
        popupFrequency = getPrefs(context, "PopupFrequency").getInt("PopupFrequency", 3);
        // 6 * 60 * 60 * 1000 = 21,600,000. The field holds milliseconds, because setPopupInterval
        // multiplies its argument by 1000, so this equals passing 21,600 to that setter.
        popupInterval = getPrefs(context, "PopupInterval").getInt("PopupInterval", 6 * 60 * 60 * 1000);
        // The migration always writes this key into the _no_backup file, with false when the old
        // file lacked it, so this true default applies only when the key is missing after
        // migration.
        callerIdPermissionsGranted = getPrefs(context, "CallerIdPermissionsGranted").getBoolean("CallerIdPermissionsGranted", true);
        // These null defaults let callers tell an absent token from an empty one.
        logoutFailedToken = getPrefs(context, "LogoutFailedToken").getString("LogoutFailedToken", null);
        authCode = getPrefs(context, "AuthCode").getString("AuthCode", null);
    }

    /**
     * Moves the listed keys from the base file into the _no_backup file, where getPrefs now routes
     * them, and removes them from the base file. It runs whenever the marker is unset, a fresh
     * install included, in which case it just writes the fallbacks.
     */
    private static void migrateOldPreferences(Context context) {

        final SharedPreferences old = context.getSharedPreferences("smartlist", Context.MODE_PRIVATE);
        final SharedPreferences.Editor newEditor = context.getSharedPreferences("smartlist_no_backup", Context.MODE_PRIVATE).edit();
        final SharedPreferences.Editor oldEditor = old.edit();
        // The first eleven keys are copied unconditionally, writing the fallback when the old file
        // lacks them. A null fallback, as for LogoutFailedToken and AuthCode, turns into a removal
        // instead.
        newEditor.putString("NotificationIdToShow", old.getString("NotificationIdToShow", ""));
        oldEditor.remove("NotificationIdToShow");
        newEditor.putInt("TipAlertToShow", old.getInt("TipAlertToShow", 0));
        oldEditor.remove("TipAlertToShow");
        newEditor.putLong("LastContactsCleanedTimestamp", old.getLong("LastContactsCleanedTimestamp", -1));
        oldEditor.remove("LastContactsCleanedTimestamp");
        newEditor.putString("RequestedPermissionInfo", old.getString("RequestedPermissionInfo", "0|0"));
        oldEditor.remove("RequestedPermissionInfo");
        newEditor.putInt("DisclosureAgreed", old.getInt("DisclosureAgreed", 0));
        oldEditor.remove("DisclosureAgreed");
        newEditor.putLong("LastContactShareDate", old.getLong("LastContactShareDate", 0));
        oldEditor.remove("LastContactShareDate");
        newEditor.putInt("LastContactShareCount", old.getInt("LastContactShareCount", 0));
        oldEditor.remove("LastContactShareCount");
        newEditor.putInt("LastContactShareSent", old.getInt("LastContactShareSent", 0));
        oldEditor.remove("LastContactShareSent");
        newEditor.putBoolean("CallerIdPermissionsGranted", old.getBoolean("CallerIdPermissionsGranted", false));
        oldEditor.remove("CallerIdPermissionsGranted");
        newEditor.putString("LogoutFailedToken", old.getString("LogoutFailedToken", null));
        oldEditor.remove("LogoutFailedToken");
        newEditor.putString("AuthCode", old.getString("AuthCode", null));
        oldEditor.remove("AuthCode");
        // The last four keys are copied only when the old value is non-empty (for LoginMethod, not
        // -1), so a blank old value never overwrites one already in the new file. They are removed
        // from the old file either way.
        String uuid = old.getString("uuid", "");
        if(TextUtils.isEmpty(uuid) == false) {
            newEditor.putString("uuid", uuid);
        }
        oldEditor.remove("uuid");
        String userAuthenticationGCM = old.getString("UserAuthenticationGCM", "");
        if(TextUtils.isEmpty(userAuthenticationGCM) == false) {
            newEditor.putString("UserAuthenticationGCM", userAuthenticationGCM);
        }
        oldEditor.remove("UserAuthenticationGCM");
        String loginConfirmed = old.getString("LoginConfirmed", "");
        if(TextUtils.isEmpty(loginConfirmed) == false) {
            newEditor.putString("LoginConfirmed", old.getString("LoginConfirmed", ""));
        }
        oldEditor.remove("LoginConfirmed");
        int newValue = old.getInt("LoginMethod", -1);
        if(newValue != -1) {
            newEditor.putInt("LoginMethod", old.getInt("LoginMethod", -1));
        }
        oldEditor.remove("LoginMethod");
        // The copies are queued before the base file is touched, and apply makes them visible in
        // memory right away.
        newEditor.apply();

        // Mark as done
        oldEditor.putBoolean("CopiedOldPrefs", true).apply();
    }

    /**
     * The build and device fields below keep these initial values until initialize overwrites
     * them.
     */
    private static String appName = null;
    public static String getAppName() {
        return appName;
    }

    private static String copyrightYear = null;
    public static String getCopyrightYear() {
        return copyrightYear;
    }

    private static String appVersionName = null;
    public static String getAppVersionName() {
        return appVersionName;
    }

    private static int appVersionCode = 0;
    public static int getAppVersionCode() {
        return appVersionCode;
    }

    /**
     * Until initialize reads the resource flag, the device is reported as a tablet and Play
     * services as available.
     */
    private static boolean isTablet = true;
    public static boolean isTablet() {
        return isTablet;
    }

    private static boolean isBlackBerry = false;
    public static boolean isBlackBerry() {
        return isBlackBerry;
    }

    private static boolean isKindle = false;
    public static boolean isKindle() {
        return isKindle;
    }

    private static boolean playServicesAvailable = true;
    public static boolean isPlayServicesAvailable() {
        return playServicesAvailable;
    }

    private static int callSupportState = 0; // < 0 is no, 0 not known, > 0 is can initiate calls
    /**
     * The first call asks the package manager for activities that can handle an ACTION_CALL intent
     * to a tel: URI and caches the answer in callSupportState. Later calls return that cached
     * answer for the rest of the process, even if apps are installed or removed.
     */
    public static boolean hasCallSupport(ViewActivity context) {

        if (callSupportState == 0) {
            Intent intentTmp = new Intent(Intent.ACTION_CALL, Uri.parse("tel:5555555555"));
            final List<ResolveInfo> appList = context.getPackageManager().queryIntentActivities(intentTmp, PackageManager.MATCH_DEFAULT_ONLY);

            if (appList.size() == 0) {
                callSupportState = -1;
            } else {
                callSupportState = 1;
            }
        }
        return callSupportState > 0;
    }

    /**
     * BlackBerry is checked before Kindle, so a device flagged as both reports "android-bb"; with
     * neither flag set the result is "android".
     */
    public static String getPlatformName() {

        if (FeatureFlags.isBlackBerry()) {
            return "android-bb";
        }

        if (FeatureFlags.isKindle()) {
            return "android-kindle";
        }

        return "android";
    }

    /**
     * Milliseconds. Loaded with a default of 21,600,000 and changed only through setPopupInterval.
     */
    private static int popupInterval;
    public static int getPopupInterval() {
        return popupInterval;
    }
    /**
     * Loaded with a default of 3 and persisted only by setPopupFrequency.
     */
    private static int popupFrequency;
    public static int getPopupFrequency() {
        return popupFrequency;
    }

    private static float listFontScale;
    public static float getListFontScale() {
        return listFontScale;
    }
    /**
     * Each font-scale setter persists the new value at once, along with every other saved field.
     */
    public static void setListFontScale(float listFontScale, Context context) {
        FeatureFlags.listFontScale = listFontScale;
        savePreferences(context);
    }

    private static float viewFontScale;
    public static float getViewFontScale() {
        return viewFontScale;
    }
    public static void setViewFontScale(float viewFontScale, Context context) {
        FeatureFlags.viewFontScale = viewFontScale;
        savePreferences(context);
    }

    private static int disclosureAgreed;
    public static int getDisclosureAgreed() {
        return disclosureAgreed;
    }
    /**
     * Sets the flag to 1 and saves. When the key is absent, loading falls back to 0.
     */
    public static void agreeToDisclosure(MainActivity context) {
        FeatureFlags.disclosureAgreed = 1;
        savePreferences(context);
    }

    private static String userAuthenticationGcm;
    public static String getUserAuthenticationGcm() {
        return userAuthenticationGcm;
    }
    public static void setUserAuthenticationGcm(Context context, String userAuthenticationGcm) {
        FeatureFlags.userAuthenticationGcm = userAuthenticationGcm;
        savePreferences(context);
    }

    private static String uuid;
    /**
     * Created lazily: a null or empty uuid is replaced by a random UUID and saved, so later calls
     * and later processes get the same value.
     */
    public static String getUuid(Context context) {
        if(FeatureFlags.uuid == null || FeatureFlags.uuid.length() == 0) {
            FeatureFlags.uuid = UUID.randomUUID().toString();
            savePreferences(context);
        }
        return FeatureFlags.uuid;
    }
    public static String getAdvertisingId() {
        return advertisingId;
    }

    public static String getUuidEmail(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        if (FeatureFlags.uuid == null || FeatureFlags.uuid.length() == 0) {
            FeatureFlags.uuid = UUID.randomUUID().toString();
            savePreferences(context);
        }
        return stringBuilder.append(FeatureFlags.uuid).append("@android.com").toString();
    }

    private static String loginConfirmed;
    public static String getLoginConfirmed() {
        return loginConfirmed;
    }
    /**
     * Confirms a login with method 0, the same value loadPreferences assumes for a stored token
     * that has no LoginMethod key.
     */
    public static void confirmLogin(Context context,String loginConfirmed) {
        setLoginConfirmed(context, loginConfirmed, 0);
    }
    public static void setLoginConfirmed(Context context, String loginConfirmed, int loginMethod) {
        if(FeatureFlags.loginConfirmed == null) {
            FeatureFlags.loginConfirmed = "";
        }
        if (FeatureFlags.loginConfirmed.equals("")) {
        }
        // The token and the method are set together and written in the same savePreferences call.
        FeatureFlags.loginConfirmed = loginConfirmed;
        FeatureFlags.loginMethod = loginMethod;
        savePreferences(context);
    }

    // Every setter leaves a UUID here (setInstallId("") draws a new one), so a process starts with
    // one too; a null one became the vendor login's confirmed token.
    private static String installId = UUID.randomUUID().toString();
    public static String getInstallId() {
        return installId;
    }
    /**
     * Replaces installId with a new random UUID. savePreferences does not write this field, so the
     * value lasts only as long as the process.
     */
    public static void generateInstallId() {

        while(true) {
            String uuidRandom = UUID.randomUUID().toString();
            if (uuidRandom.isEmpty()) continue;
            installId = uuidRandom;
            return;
        }
    }
    /**
     * An empty argument gets a fresh random UUID in its place. Any other value, blanks included,
     * is stored exactly as given, and a null argument throws a NullPointerException at isEmpty.
     */
    public static void setInstallId(String installId) {
        if(installId.isEmpty()) {
            String uuidRandom2 = UUID.randomUUID().toString();
            if(uuidRandom2.isEmpty()) {
                String uuidRandom3 = UUID.randomUUID().toString();
                if (uuidRandom3.isEmpty()) {
                    String uuidRandom4 = UUID.randomUUID().toString();
                    if (uuidRandom4.isEmpty()) {
                        generateInstallId();
                        return;
                    }
                    FeatureFlags.installId = uuidRandom4;
                    return;
                }
                FeatureFlags.installId = uuidRandom3;
                return;
            }
            FeatureFlags.installId = uuidRandom2;
            return;
        }
        FeatureFlags.installId = installId;
    }

    private static String logoutFailedToken;
    /**
     * Stores the token and persists every field. Passing null removes the stored key, so it loads
     * back as null.
     */
    public static void setLogoutFailedToken(GoogleSignInActivity googleSignInActivity, String logoutFailedToken) {

        FeatureFlags.logoutFailedToken = logoutFailedToken;
        savePreferences(googleSignInActivity);
    }

    /**
     * Takes seconds and stores milliseconds, so 30 becomes 30,000. The product is an int, so
     * arguments above 2,147,483 wrap around. Only this key is written, not the fields
     * savePreferences covers.
     */
    public static void setPopupInterval(Context context,int popupInterval) {
        FeatureFlags.popupInterval = popupInterval * 1000;
        int popupInterval3 = FeatureFlags.popupInterval;
        SharedPreferences.Editor editor = getPrefs(context, "PopupInterval").edit();
        editor.putInt("PopupInterval", popupInterval3);
        editor.apply();
    }

    /**
     * Stored as given and written on its own under its key.
     */
    public static void setPopupFrequency(Context context, int popupFrequency) {
        FeatureFlags.popupFrequency = popupFrequency;
        int popupFrequency2 = FeatureFlags.popupFrequency;
        SharedPreferences.Editor editor = getPrefs(context, "PopupFrequency").edit();
        editor.putInt("PopupFrequency", popupFrequency2);
        editor.apply();
    }

    private static boolean callerIdPermissionsGranted;
    /**
     * Persists every field, like the other setters that use savePreferences.
     */
    public static void setCallerIdPermissionsGranted(Context context, boolean callerIdPermissionsGranted) {
        FeatureFlags.callerIdPermissionsGranted = callerIdPermissionsGranted;
        savePreferences(context);
    }
    /**
     * Re-reads every stored setting before answering, not only this flag, so all the static
     * settings fields are reset to what the files hold. It can also run the migration if that is
     * still pending.
     */
    public static boolean isCallerIdPermissionsGranted(MainActivity context) {
        FeatureFlags.loadPreferences(context);
        return FeatureFlags.callerIdPermissionsGranted;
    }

    /**
     * Loaded by loadPreferences and written back by savePreferences.
     */
    private static long lastContactShareDate;
    private static String authCode;
    private static String userEmailPassword;
    private static String userEmail;
    private static String userEmailLogin;
    private static int lastContactShareCount;
    private static int lastContactShareSent;
    private static int loginMethod;

    /**
     * Keys containing "_LastUpdated" go to the _databases_updated file, the listed keys to the
     * _no_backup file, and every other key to the base file. Only the local copy of key is
     * rewritten, so callers still read and write under their full key; "Contacts_LastUpdated", for
     * example, is kept under that name in the _databases_updated file.
     */
    private static SharedPreferences getPrefs(Context context, String key) {

        if(key.contains("_LastUpdated")) {
            key = "_LastUpdated";
        }
        switch (key) {
            case "NotificationIdToShow":
            case "TipAlertToShow":
            case "LastContactsCleanedTimestamp":
            case "RequestedPermissionInfo":
            case "DisclosureAgreed":
            case "LastContactShareDate":
            case "LastContactShareCount":
            case "LastContactShareSent":
            case "CallerIdPermissionsGranted":
            case "LogoutFailedToken":
            case "AuthCode":
            case "uuid":
            case "UserAuthenticationGCM":
            case "LoginConfirmed":
            case "LoginMethod":
            case "NotificationsCachedJson":
            case "NotificationsCachedLastShown":
            case "PeriodicTaskLastRun":
            case "LoginServerFailed": {
                return context.getSharedPreferences("smartlist_no_backup", Context.MODE_PRIVATE);
            }
            case "_LastUpdated": {
                return context.getSharedPreferences("smartlist_databases_updated", Context.MODE_PRIVATE);
            }
            default: {
                return context.getSharedPreferences("smartlist", Context.MODE_PRIVATE);
            }
        }
    }

    public static int getLoginMethod() {
        return loginMethod;
    }

    /**
     * These three shorthands pass value 0 and null for whichever dimension or path override they
     * do not take.
     */
    public static void sendEvent(Context context, String category, String action, String label) {
        sendEventFull(context, category, action, label, 0, null, null);
    }
    public static void sendEventWithValue(Context context, String category, String action, String label, long value) {
        sendEventFull(context, category, action, label, value, null, null);
    }
    public static void sendEventWithDimension(Context context, String category, String action, String label, String userDimension) {
        sendEventFull(context, category, action, label, 0, userDimension, null);
    }

    /**
     * Custom dimension 1 is overridePathName when given, otherwise the database path from
     * DatabaseCache.getInstance2, otherwise "Unknown". Dimension 2 is the caller's userDimension,
     * passed through unchanged.
     */
    public static void sendEventFull(Context context, String category, String action, String label, long value, String userDimension, String overridePathName) {

        String userDimension2 = "Unknown";
        if(overridePathName != null) {
            userDimension2 = overridePathName;
        }
        else {
            DatabaseCache databaseCache = DatabaseCache.getInstance2(context);
            if (databaseCache != null) {
                String path = databaseCache.getDbPath();
                userDimension2 = path;
            }
        }
        // The tracker is taken from the application context whatever context the caller passed. If
        // that context is not a SmartListApp or its tracker is null, the event is dropped without
        // any error.
        final Context context2 = context.getApplicationContext();
        Tracker tracker = null;
        if (context2 instanceof SmartListApp) {
            tracker = ((SmartListApp) context2).getTracker();
        }
        if(tracker != null) {

            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value)
                    .setCustomDimension(1, userDimension2)
                    .setCustomDimension(2, userDimension)
                    .build());
        }
    }

    public static void sendScreenView(Context context, String screen) {
        sendScreenViewWithDimension(context, screen, null);
    }

    /**
     * Uses the same dimension-1 lookup as sendEventFull, but with no path override. setScreenName
     * changes the tracker itself, so that screen name also applies to later hits sent through the
     * same tracker.
     */
    public static void sendScreenViewWithDimension(Context context, String screen, String userDimension) {

        String userDimension2 = "Unknown";
        DatabaseCache databaseCache = DatabaseCache.getInstance2(context);
        if (databaseCache != null) {
            String path = databaseCache.getDbPath();
            userDimension2 = path;
        }
        final Context context2 = context.getApplicationContext();
        Tracker tracker = null;
        if (context2 instanceof SmartListApp) {
            tracker = ((SmartListApp) context2).getTracker();
        }
        if (tracker != null) {
            tracker.setScreenName(screen);

            tracker.send(new HitBuilders.ScreenViewBuilder()
                            .setCustomDimension(1, userDimension2)
                            .setCustomDimension(2, userDimension)
                            .build()
            );
        }
    }

    public static ArrayList<String> getCategories() {

        // Record the start time of this call
        // The start time is stored in milliseconds.
        StartupTimings.Registry.points.put("getCategories", System.nanoTime() / 1000000L);

        DatabaseCache databaseCache = DatabaseCache.getInstance3();
        // When no store is open yet, one is created from the cache's appContext, and the cache
        // field is cleared first.
        if(databaseCache.store == null) {
            databaseCache.cache = null;
            databaseCache.store = new ContactDatabase(databaseCache.appContext);
        }
        ArrayList<String> categories = databaseCache.store.getCategories(false);
        // An empty result is replaced by a new list holding only "None", so callers get at least
        // one entry.
        if(categories.isEmpty()) {
            categories = new ArrayList<>();
            categories.add("None");
        }
        if(StartupTimings.Registry.points.get("getCategories") != null) {
            StartupTimings.Registry.points.remove("getCategories");
        }
        return categories;
    }

    /**
     * The typed setters and getters below choose the file through getPrefs, so a key must always
     * be used with the same type. Reading with another type throws ClassCastException, and absent
     * keys read as 0 or false.
     */
    public static void setStringPref(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPrefs(context, key).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void setBooleanPref(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs(context, key).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void setLongPref(Context context, String key, long value) {
        SharedPreferences.Editor editor = getPrefs(context, key).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void setIntPref(Context context, String key, int value) {
        SharedPreferences.Editor editor = getPrefs(context, key).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static String getStringPref(Context context, String key, String defaultValue) {
        return getPrefs(context, key).getString(key, defaultValue);
    }

    public static long getLongPref(Context context, String key) {
        return getPrefs(context, key).getLong(key, 0);
    }

    public static int getIntPref(Context context, String key) {
        return getPrefs(context, key).getInt(key, 0);
    }

    /**
     * The GoogleSignInActivity is used only as the Context for getPrefs.
     */
    public static boolean getBooleanPref(GoogleSignInActivity context, String key) {
        return getPrefs(context, key).getBoolean(key, false);
    }

    /**
     * Constant false, so every branch that checks it takes the non-test path.
     */
    public static boolean isTestMode() {
        return false;
    }

    /**
     * Whether the magazine screen shows its floating action button; nothing switches it off.
     */
    public static boolean isFabEnabled() {
        return true;
    }

}

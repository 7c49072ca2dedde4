package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.security.SecureRandom;

/**
 * The device's OpenUDID: kept in com_nortetec_adclient_openudid_prefs under "openudid" (which
 * OpenUdidBinder hands to other apps), made once from ANDROID_ID, or from random bits when
 * ANDROID_ID is missing or the known emulator value.
 */
public final class DeviceInfo {
    private static final String PREFS_NAME = "com_nortetec_adclient_openudid_prefs";
    private static final String PREF_KEY = "openudid";

    private static volatile String deviceId;
    private static volatile boolean ready;

    private DeviceInfo() {
    }

    public static synchronized void init(Context context) {
        if (ready) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(PREF_KEY, null);
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id == null || id.equals("9774d56d682e549c") || id.length() < 15) {
                id = Long.toHexString(new SecureRandom().nextLong());
            }
            prefs.edit().putString(PREF_KEY, id).apply();
        }
        deviceId = id;
        ready = true;
    }

    public static boolean isReady() {
        return ready;
    }

    public static String getDeviceId() {
        return deviceId;
    }
}

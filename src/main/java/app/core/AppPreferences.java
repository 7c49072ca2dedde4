/*
 * Caches a set of preference values in fields and keeps them in step with SharedPreferences. load
 * fills eight of the fields from stored keys, setValue assigns the field matching a key and then
 * persists the value, and getValue returns the cached field for a key. userLevel and categoryArray
 * change only through setValue and load never reads them, so after a fresh load they stay at 0 and
 * null. Call load first, or getValue returns field defaults rather than stored values.
 */
package app.core;

import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.ArrayList;

public final class AppPreferences {
    String blockedNotification;
    int disclosureAgreed;
    boolean bluetoothDisabled;
    String broadcastReceiver;
    int notificationIcon;
    String jsonAddress;
    boolean shulAlertEnabled;
    boolean shulAutoSilenceEnabled;
    private int userLevel;
    private ArrayList<String> categoryArray;
    /**
     * Missing keys fall back to 0 for the ints and an empty string for the strings. Both flags
     * default to false except SHUL_ALERT_ENABLED, which defaults to true. A key stored with a
     * different type makes the matching getter throw ClassCastException.
     */
    public final void load(SharedPreferences prefs) {
        this.disclosureAgreed = prefs.getInt("DISCLOSURE_AGREED", 0);
        this.jsonAddress = prefs.getString("JSON_ADDRESS", "");
        this.bluetoothDisabled = prefs.getBoolean("BLUETOOTH_DISABLED", false);
        this.shulAlertEnabled = prefs.getBoolean("SHUL_ALERT_ENABLED", true);
        this.shulAutoSilenceEnabled = prefs.getBoolean("SHUL_AUTO_SILENCE_ENABLED", false);
        this.broadcastReceiver = prefs.getString("BROADCAST_RECEIVER", "");
        this.notificationIcon = prefs.getInt("NOTIFICATION_ICON", 0);
        this.blockedNotification = prefs.getString("BLOCKED_NOTIFICATION", "");
    }
    /**
     * Chooses the editor call from the runtime type of value. A null or any other type, such as an
     * ArrayList, matches no branch, so apply commits an empty edit and nothing is stored for the
     * key.
     */
    private static void writeValue(SharedPreferences prefs, String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        String[] stringArray;
        int length;
        StringBuilder stringBuilder;
        int j;
        String s;
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, ((Integer) value).intValue());
        } else if (value instanceof String[]) {
            stringArray = (String[]) value;
            length = stringArray.length;
            stringBuilder = new StringBuilder();
            for (j = 0; j < length; ++j) {
                s = stringArray[j];
                // The separator goes only between elements, so {"a","b","c"} is stored as "a|b|c".
                // Because the test is on the builder's length, a leading empty element adds no
                // separator: {"", "b"} gives "b".
                if (stringBuilder.length() > 0) {
                    stringBuilder.append('|');
                }
                stringBuilder.append(s);
            }
            editor.putString(key, stringBuilder.toString());
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) value).booleanValue());
        } else if (value instanceof Long) {
            editor.putLong(key, ((Long) value).longValue());
        } else if (value instanceof Float) {
            editor.putFloat(key, ((Float) value).floatValue());
        }
        // apply writes to memory at once and to disk asynchronously, and reports no failure.
        editor.apply();
    }

    /**
     * The cast for each known key throws ClassCastException on a mismatched type before anything
     * is written. A null value for an int or boolean key throws NullPointerException on unboxing.
     * An unknown key returns false but is still passed on to writeValue.
     */
    public final boolean setValue(String key, Object value, SharedPreferences prefs) {
        boolean handled = false;

        if (key == null) return handled;

        if (key.equals("NOTIFICATION_ICON")) {
            this.notificationIcon = ((Integer) value);
            handled = true;
        } else if (key.equals("BROADCAST_RECEIVER")) {
            this.broadcastReceiver = (String) value;
            handled = true;
        } else if (key.equals("JSON_ADDRESS")) {
            this.jsonAddress = (String) value;
            handled = true;
        } else if (key.equals("BLUETOOTH_DISABLED")) {
            this.bluetoothDisabled = (Boolean) value;
            handled = true;
        } else if (key.equals("SHUL_ALERT_ENABLED")) {
            this.shulAlertEnabled = (Boolean) value;
            handled = true;
        } else if (key.equals("DISCLOSURE_AGREED")) {
            this.disclosureAgreed = (Integer) value;
            handled = true;
        } else if (key.equals("SHUL_AUTO_SILENCE_ENABLED")) {
            this.shulAutoSilenceEnabled = (Boolean) value;
            handled = true;
        } else if (key.equals("CATEGORY_ARRAY")) {
            // writeValue has no ArrayList branch, so this list is kept only in memory.
            this.categoryArray = (ArrayList<String>)value;
            handled = true;
        } else if (key.equals("USER_LEVEL")) {
            this.userLevel = (Integer) value;
            handled = true;
        } else if (key.equals("BLOCKED_NOTIFICATION")) {
            this.blockedNotification = (String) value;
            handled = true;
        }

        // Runs for handled and unhandled keys alike, so the return value only says whether a field
        // was updated.
        writeValue(prefs, key, value);
        return handled;
    }

    /**
     * Ints and booleans come back boxed. An unknown key gives null, and a null key throws
     * NullPointerException at the first equals call.
     */
    public final Serializable getValue(String key) {
        if (key.equals("NOTIFICATION_ICON")) {
            return this.notificationIcon;
        } else if (key.equals("BROADCAST_RECEIVER")) {
            return this.broadcastReceiver;
        } else if (key.equals("JSON_ADDRESS")) {
            return this.jsonAddress;
        } else if (key.equals("BLUETOOTH_DISABLED")) {
            return this.bluetoothDisabled;
        } else if (key.equals("SHUL_ALERT_ENABLED")) {
            return this.shulAlertEnabled;
        } else if (key.equals("DISCLOSURE_AGREED")) {
            return this.disclosureAgreed;
        } else if (key.equals("SHUL_AUTO_SILENCE_ENABLED")) {
            return this.shulAutoSilenceEnabled;
        } else if (key.equals("CATEGORY_ARRAY")) {
            return this.categoryArray;
        } else if (key.equals("USER_LEVEL")) {
            return this.userLevel;
        } else if (key.equals("BLOCKED_NOTIFICATION")) {
            return this.blockedNotification;
        }
        return null;
    }
}

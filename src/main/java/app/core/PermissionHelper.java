package app.core;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * Decides when to ask for a rating: requestPermissions counts the launches, and hasPermissions
 * holds once the app was launched at least LAUNCHES times over at least DAYS days and the user
 * has not answered the rating dialog yet (PermissionDialog).
 */
final class PermissionHelper {
    static final String PREFS = "rating_prefs";
    private static final int LAUNCHES = 5;
    private static final long DAYS = 3;

    private PermissionHelper() {
    }

    static void requestPermissions(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, 0);
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getLong("FirstLaunch", 0) == 0) {
            editor.putLong("FirstLaunch", System.currentTimeMillis());
        }
        editor.putInt("LaunchCount", prefs.getInt("LaunchCount", 0) + 1).apply();
    }

    static boolean hasPermissions(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, 0);
        return !prefs.getBoolean("Answered", false)
                && prefs.getInt("LaunchCount", 0) >= LAUNCHES
                && System.currentTimeMillis() - prefs.getLong("FirstLaunch", 0) >= DAYS * 24L * 60 * 60 * 1000;
    }
}

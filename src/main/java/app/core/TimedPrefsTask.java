package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Paces something shown on a screen: every check counts one visit of the screen, and it is due
 * on every frequency-th visit once intervalMs have passed since it was last due. The count and
 * time are kept per screen name in the "popup_prefs" preferences.
 */
final class TimedPrefsTask {
    private final SharedPreferences prefs;
    private final String name;
    private final int frequency;
    private final long intervalMs;

    TimedPrefsTask(Context context, String name, int frequency, int intervalMs) {
        this.prefs = context.getSharedPreferences("popup_prefs", Context.MODE_PRIVATE);
        this.name = name;
        this.frequency = frequency;
        this.intervalMs = intervalMs;
    }

    final boolean isDue() {
        int visits = prefs.getInt(name + "_visits", 0) + 1;
        long last = prefs.getLong(name + "_last", 0);
        long now = System.currentTimeMillis();
        boolean due = frequency > 0 && visits % frequency == 0 && now - last >= intervalMs;
        SharedPreferences.Editor editor = prefs.edit().putInt(name + "_visits", visits);
        if (due) {
            editor.putLong(name + "_last", now);
        }
        editor.apply();
        return due;
    }
}

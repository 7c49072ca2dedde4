package app.core;

import android.util.Log;

/**
 * The app's logger: every message goes to logcat under its tag and, once SmartListApp has set
 * up the process log file (AppLog.Current.logWriter), to that file as well.
 */
public final class Logger2 {

    private Logger2() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
        write("D", tag, message, null);
    }

    public static void log(String tag, String message, Throwable t) {
        Log.d(tag, String.valueOf(message), t);
        write("D", tag, message, t);
    }

    public static void debug(String tag, String message) {
        log(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
        write("I", tag, message, null);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
        write("W", tag, message, null);
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
        write("E", tag, message, null);
    }

    public static void error(String tag, String message, Throwable t) {
        Log.e(tag, String.valueOf(message), t);
        write("E", tag, message, t);
    }

    public static void logException(String tag, String message, Throwable t) {
        error(tag, message, t);
    }

    private static void write(String level, String tag, String message, Throwable t) {
        LogWriter writer = AppLog.Current.logWriter;
        if (writer != null) {
            writer.write(level + "/" + tag + ": " + message + (t != null ? "\n" + Log.getStackTraceString(t) : ""));
        }
    }
}

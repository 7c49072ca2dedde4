package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;

/**
 * Debug switches: they are on in a debuggable build of the app.
 */
public final class DebugFlags {

    private DebugFlags() {
    }

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isEnabled(Context context) {
        return isDebuggable(context);
    }

    /**
     * Deletes everything inside the directory, subdirectories included; the directory stays.
     */
    public static void clearDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            DatabaseInstaller.FileDeleter.delete(file);
        }
    }
}

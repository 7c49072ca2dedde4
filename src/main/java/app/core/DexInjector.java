package app.core;

import android.content.Context;

import androidx.multidex.MultiDex;

/**
 * Installs the app's secondary dex files, on the calling thread or on a started background thread.
 */
public final class DexInjector {

    private DexInjector() {
    }

    public static void install(Context context) {
        MultiDex.install(context);
    }

    /**
     * Returns the running thread, which the caller joins before it needs the classes.
     */
    public static Thread installAsync(SmartListApp app) {
        Thread thread = new Thread(new InstallTask(app));
        thread.start();
        return thread;
    }
}

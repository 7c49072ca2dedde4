package app.core;

import android.content.Context;

/**
 * Runnable that calls FeatureFlags.fetchAdvertisingId with the context given at construction.
 */
final class StartupTask implements Runnable {

    private Context context;

    StartupTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        FeatureFlags.fetchAdvertisingId(context);
    }

}

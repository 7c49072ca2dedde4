package app.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

/**
 * A started service that hands every start intent (null after a restart by the system) to
 * onHandleWork. The work runs on the main thread, where the service's other callbacks run too,
 * and the service keeps running, for its bound clients as well, until it is stopped.
 */
public abstract class WorkService extends Service {

    /**
     * Starts the service with the intent. From Android 8 on, a start from the background is
     * refused; the error is logged, and a caller that also binds still gets the service created.
     */
    public static void launchService(Context context, Class<? extends WorkService> serviceClass, Intent intent) {
        try {
            context.startService(intent.setClass(context, serviceClass));
        } catch (IllegalStateException e) {
            Logger2.warn("WorkService", "Cannot start " + serviceClass.getSimpleName() + ": " + e.getMessage());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onHandleWork(intent);
        return START_STICKY;
    }

    protected abstract void onHandleWork(Intent intent);
}

/*
 * WorkManager worker that starts a tracking upload, plus the scheduling that runs it.
 * schedulePeriodicTasks queues this worker as unique periodic work every 12 hours on a connected
 * network, and also schedules the first pull-notification worker. doWork forces a run through
 * runTasks3 and waits for the upload thread. runTasks3 stores the run time in the
 * "PeriodicTaskLastRun" preference and, unless forced, skips runs less than 72 minutes apart.
 */
package com.nortetec.elist;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.nortetec.elist.notifications.PullNotificationWorker;

import java.util.concurrent.TimeUnit;

import app.core.FeatureFlags;
import app.core.SettingsActivity2;
import app.core.Logger2;
import app.core.TrackingUploadThread;

public class PeriodicTasksManager extends Worker {
    public static String logTag = "PeriodicTasksManager";

    public PeriodicTasksManager(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void schedulePeriodicTasks(Context context) {
        Logger2.info(logTag, "setPeriodicTasks");

        FeatureFlags.isTestMode();

        // Only run when a network connection is available.
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();

        // Every 12 hours (720 min), in the last 2 hours (120 min) of each period, like the ad-client jobs.
        PeriodicWorkRequest req = new PeriodicWorkRequest.Builder(PeriodicTasksManager.class, 720, TimeUnit.MINUTES, 120, TimeUnit.MINUTES)
                .setConstraints(constraints).build();

        // Any work queued under the debug name is cancelled before the regular unique work is
        // enqueued.
        WorkManager.getInstance(context).cancelUniqueWork("PERIODIC_TASK_MANAGER_DEBUG");
        // KEEP leaves an existing schedule untouched, so calling this on every boot does not
        // restart the 12-hour period.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("PERIODIC_TASK_MANAGER", ExistingPeriodicWorkPolicy.KEEP, req);

        PullNotificationWorker.scheduleInitial(context);
    }

    @NonNull
    @Override
    public final Result doWork() {
        // With override true, runTasks3 never returns null, so join always has a thread.
        Thread t0 = runTasks3(getApplicationContext(), true);
        try {
            // Waiting keeps the worker alive until the upload thread ends; an interrupt stops the
            // wait and success is still returned.
            t0.join();
        } catch (InterruptedException e) {
        }
        return Result.success();
    }

    /**
     * Called with a settings activity; always forces a run.
     */
    public static TrackingUploadThread runTasks2(SettingsActivity2 c) {
        return runTasks3(c, true);
    }

    public static TrackingUploadThread runTasks3(Context c, boolean override) {
        Logger2.debug(logTag, "PeriodicTasksManager runTasks()");

        Context applicationContext = c.getApplicationContext();

        boolean runNow = override;
        if (!runNow) {
            // 4320 * 1000 = 4,320,000 ms, 72 minutes.
            long runTimeout = 4320 * 1000;
            long lastUpdate = FeatureFlags.getLongPref(applicationContext, "PeriodicTaskLastRun");

            // Example: a run 30 minutes ago gives 1,800,000 < 4,320,000, so null is returned and
            // nothing starts.
            if (System.currentTimeMillis() - lastUpdate < runTimeout) {
                // Last run less than 72 minutes ago, don't bother.
                return null;
            }
        }

        // The timestamp is written before the thread starts, so an unforced call within 72 minutes
        // skips even while an upload is still running.
        FeatureFlags.setLongPref(applicationContext, "PeriodicTaskLastRun", System.currentTimeMillis());

        // The thread gets the caller's context c, not the application context used for the
        // preference.
        TrackingUploadThread tracUploadThread = new TrackingUploadThread(c);
        tracUploadThread.start();

        return tracUploadThread;
    }
}

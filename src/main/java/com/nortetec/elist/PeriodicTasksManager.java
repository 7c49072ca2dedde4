package com.nortetec.elist;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.nortetec.elist.notifications.PullNotificationWorker;

import java.util.concurrent.TimeUnit;

import app.core.AppSettings;
import app.core.SettingsActivity2;
import app.core.Logger2;
import app.core.TrackingUploadThread;
import app.core.u163;
import app.core.u1d55;
import app.core.u2174;
import app.core.u27f;
import app.core.u2ba;
import app.core.ufb36;
import app.core.ufecc;

public class PeriodicTasksManager extends Worker {
    public static String logTag = "PeriodicTasksManager";

    public PeriodicTasksManager(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void schedulePeriodicTasks(Context context) {
        Logger2.info(logTag, "setPeriodicTasks");

        AppSettings.isTestMode();

        // Only run when a network connection is available.
        u163.u12c constraintsBuilder = new u163.u12c();
        constraintsBuilder.Ꮧ = ufb36.CONNECTED;
        u163 constraints = new u163(constraintsBuilder);

        u27f.u12c builder = new u2ba(PeriodicTasksManager.class, TimeUnit.MINUTES, TimeUnit.MINUTES);
        builder.ʋ.כּ = constraints;
        u2174 req = (u2174) ((u2ba) builder.Ꮧ()).ƨ();

        ufecc.Ꮧ(context).Ꮧ("PERIODIC_TASK_MANAGER_DEBUG");
        ufecc.Ꮧ(context).Ꮧ("PERIODIC_TASK_MANAGER", u1d55.Ꮧ, req);

        PullNotificationWorker.scheduleInitial(context);
    }

    @NonNull
    @Override
    public final Result doWork() {
        Thread t0 = runTasks3(getApplicationContext(), true);
        try {
            t0.join();
        } catch (InterruptedException e) {
        }
        return Result.success();
    }

    public static TrackingUploadThread runTasks2(SettingsActivity2 c) {
        return runTasks3(c, true);
    }

    public static TrackingUploadThread runTasks3(Context c, boolean override) {
        Logger2.debug(logTag, "PeriodicTasksManager runTasks()");

        Context applicationContext = c.getApplicationContext();

        boolean runNow = override;
        if (!runNow) {
            long runTimeout = 4320 * 1000;
            long lastUpdate = AppSettings.getPref(applicationContext, "PeriodicTaskLastRun");

            if (System.currentTimeMillis() - lastUpdate < runTimeout) {
                // Last run less than 72 minutes ago, don't bother.
                return null;
            }
        }

        AppSettings.setPref(applicationContext, "PeriodicTaskLastRun", System.currentTimeMillis());

        TrackingUploadThread tracUploadThread = new TrackingUploadThread(c);
        tracUploadThread.start();

        return tracUploadThread;
    }
}

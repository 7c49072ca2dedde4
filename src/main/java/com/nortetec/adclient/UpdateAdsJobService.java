/*
 * Job that refreshes ad banners on a background thread, at most once every six hours. It reads the
 * last refresh time from the "adclient" preferences and does nothing when that time is recent.
 * Otherwise it starts a BannerUpdateTask with this service and the job parameters, and reports the
 * job as still running.
 */
package com.nortetec.adclient;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.core.AdBannerDownloader;
import app.core.AppSession;
import app.core.BannerUpdateTask;
import app.core.BaseSyncJobService;
import app.core.PeriodicTasksScheduler;

public class UpdateAdsJobService extends BaseSyncJobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        String tag = PeriodicTasksScheduler.TAG;

        if (!AppSession.isInitialized()) {
            Log.e(PeriodicTasksScheduler.TAG, "PeriodicTasksJobService launched without AdClient being ready.");
            return false;
        }

        Context c = getApplicationContext();
        AppSession session = AppSession.getInstance();
        SharedPreferences prefs = session.context.getSharedPreferences("adclient", Context.MODE_PRIVATE);

        boolean success = false;

        // 21600 * 1000 = 21,600,000 ms, six hours; the product fits in an int before widening to
        // long.
        long updateTimeout = 21600 * 1000;
        // The default of 1 ms makes a first run look long overdue, so banners are fetched.
        long lastUpdate = prefs.getLong("LAST_TIME_BANNER_UPDATE", 1L);

        // Example: a refresh two hours ago gives lastUpdate + 21,600,000 > now, so the job returns
        // false without work.
        if (lastUpdate + updateTimeout > System.currentTimeMillis()) {
            // Banners updated already less than 6 hours ago, don't bother.
            return success;
        }

        String launchTag = PeriodicTasksScheduler.TAG;
        AdBannerDownloader downloader = new AdBannerDownloader();

        Context applicationContext = getApplicationContext();
        // onStartJob runs on the main thread, so the download goes to a new thread; the task
        // receives this service and the parameters.
        Runnable runnable = new BannerUpdateTask(downloader, applicationContext, this, jobParameters);
        Thread thread = new Thread(runnable);
        thread.start();

        success = true;
        // True keeps the job open while the thread works.
        return success;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        String tag = PeriodicTasksScheduler.TAG;
        return true;
    }
}

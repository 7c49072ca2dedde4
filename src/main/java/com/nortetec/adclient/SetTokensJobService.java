/*
 * Job that registers two messaging tokens, the default one and the ad client's, but only after the
 * session is initialised.
 */
package com.nortetec.adclient;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.os.Build;
import android.util.Log;

import app.core.AppSession;
import app.core.BaseSyncJobService;
import app.core.PeriodicTasksScheduler;

public class SetTokensJobService extends BaseSyncJobService {
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        String tag = PeriodicTasksScheduler.TAG;

        // Returning false tells the job scheduler nothing is still running, so the job just ends.
        if (!AppSession.isInitialized()) {
            Log.e(PeriodicTasksScheduler.TAG, "SetTokensJobService launched without AdClient being ready.");
            return false;
        }

        AdClientFirebaseMessagingService fcm = AdClientFirebaseMessagingService.getInstance();
        if (this != null) {
            // Both registration calls get this service and the job parameters; returning true
            // keeps the job open until jobFinished is called for it.
            fcm.registerDefaultToken(this.getApplicationContext(), this, jobParameters);
            fcm.registerAdclientToken(this.getApplicationContext(), this, jobParameters);
        }
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        String tag = PeriodicTasksScheduler.TAG;
        // Returning true asks the scheduler to reschedule the job when it is stopped early.
        return true;
    }
}

/*
 * Job that shows pending messages as notifications once the session is initialised, doing the work
 * inside onStartJob itself.
 */
package com.nortetec.adclient;

import android.app.job.JobParameters;
import android.util.Log;

import app.core.AdMessageManager;
import app.core.AppSession;
import app.core.BaseSyncJobService;
import app.core.PeriodicTasksScheduler;

public class ShowPendingNotificationsJobService extends BaseSyncJobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        String tag = PeriodicTasksScheduler.TAG;

        if (!AppSession.isInitialized()) {
            Log.e(PeriodicTasksScheduler.TAG, "PeriodicTasksJobService launched without AdClient being ready.");
            return false;
        }

        AdMessageManager.showPendingMessages(this);

        // The work has already finished here, so false marks the job done.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        String tag = PeriodicTasksScheduler.TAG;
        // Returning true asks the scheduler to retry a job stopped before completion.
        return true;
    }
}

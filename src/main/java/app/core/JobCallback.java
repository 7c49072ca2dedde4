package app.core;

import android.app.job.JobParameters;
import android.util.Log;

/**
 * Periodic job 2: uploads the banner tracking counts kept in adclient_tracker.db.
 */
public class JobCallback extends BaseSyncJobService {
    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        if (!AppSession.isInitialized()) {
            Log.e(PeriodicTasksScheduler.TAG, "JobCallback launched without AdClient being ready.");
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                TrackerQueue.uploadTracking(getApplicationContext(), "banner_tracker", false);
                jobFinished(jobParameters, false);
            }
        }).start();
        return true;
    }
}

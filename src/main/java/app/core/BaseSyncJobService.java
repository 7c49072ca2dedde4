/*
 * Abstract JobService base whose onStartJob returns false, telling the system no work continues in
 * the background. Its onStopJob returns true, asking the system to reschedule a job that is
 * stopped early.
 */
package app.core;

import android.app.job.JobParameters;
import android.app.job.JobService;

import java.util.ArrayList;

public abstract class BaseSyncJobService extends JobService {
    private ArrayList<Runnable> pendingTasks = new ArrayList<Runnable>();
    private boolean running;

    public BaseSyncJobService() {
        super();
        this.running = true;
    }

    public boolean onStartJob(final JobParameters jobParameters) {
        return false;
    }

    public boolean onStopJob(final JobParameters jobParameters) {
        String tag = PeriodicTasksScheduler.TAG;
        return true;
    }
}

/*
 * Registers recurring background work. On Lollipop and later, scheduleAll stores the application
 * context and type code, then schedules four periodic jobs with ids 3, 2, 1 and 5, each bound to
 * its own job service. Older devices get a single alarm through AdAlarmReceiver instead. Every job
 * carries its id and the type code as extras.
 */
package app.core;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import com.nortetec.adclient.SetTokensJobService;
import com.nortetec.adclient.ShowPendingNotificationsJobService;
import com.nortetec.adclient.UpdateAdsJobService;

import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class PeriodicTasksScheduler {

    public static String TAG ="PeriodicTasksManager";
    private int typeCode;
    private Context context;

    public PeriodicTasksScheduler() {
    }

    public final void scheduleAll(Context context, int typeCode){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            // scheduleJob reads these two fields, so they must be set before it runs.
            this.context = context.getApplicationContext();
            this.typeCode = typeCode;
            scheduleJob(3);
            scheduleJob(2);
            scheduleJob(1);
            scheduleJob(5);
        }else{
            // Fallback for older devices: one alarm 60,000 ms (one minute) from now, with request
            // code 999.
            AdAlarmReceiver.scheduleAlarm(context.getApplicationContext(), System.currentTimeMillis()+60000, 999,typeCode);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void scheduleJob(int requestCode){
        ComponentName serviceComponent = null;
        int networkType = JobInfo.NETWORK_TYPE_NONE;

        // type 2 only schedules jobs that are not already pending
        if(typeCode==2 && hasPendingJob(context, requestCode))
            return;

        switch(requestCode){
            case 5:
                serviceComponent = new ComponentName(context, SetTokensJobService.class);
                break;
            case 3:
                serviceComponent = new ComponentName(context, UpdateAdsJobService.class);
                networkType = JobInfo.NETWORK_TYPE_ANY;
                break;
            case 1:
                serviceComponent = new ComponentName(context, ShowPendingNotificationsJobService.class);
                break;
            case 2:
                serviceComponent = new ComponentName(context, JobCallback.class);
                networkType = JobInfo.NETWORK_TYPE_ANY;
                break;
        }
        // Request codes other than 1, 2, 3 and 5 leave this null and schedule nothing.
        if(serviceComponent==null) return;

        // The request code doubles as the job id; JobScheduler replaces an existing job with the
        // same id, so for type codes other than 2 each call reschedules it.
        JobInfo.Builder builder = new JobInfo.Builder(requestCode, serviceComponent);
        // 1000 * 60 * 60 * 12 = 43,200,000 ms, a 12 hour period.
        long x = 1000L * 60L * 60L * 12L,y;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            // From Android N, a flex of 7,200,000 ms (2 h) lets the job run anywhere in the last
            // two hours of each 12 hour period.
            y = 1000L * 60L * 60L * 2L;
            builder.setPeriodic(x,y);
        }else {
            builder.setPeriodic(x);
        }
        // Jobs 3 and 2 need some network; 1 and 5 keep NETWORK_TYPE_NONE, which sets no network
        // requirement.
        builder.setRequiredNetworkType(networkType);
        PersistableBundle extras = new PersistableBundle();
        extras.putInt("requestCode", requestCode);
        extras.putInt("typeCode", typeCode);
        builder.setExtras(extras);

        JobScheduler tm = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        tm.schedule(builder.build());
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean hasPendingJob(Context context, int requestCode) {
        JobScheduler tm = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> allPendingJobs = null;
        try {
            // A failure while listing jobs counts as no pending jobs, so type 2 then schedules
            // anyway.
            allPendingJobs = tm.getAllPendingJobs();
        }catch (Exception e){}
        if (allPendingJobs != null) {
            for (JobInfo pendingJob : allPendingJobs) {
                // Matches on id alone, which is the request code set in scheduleJob.
                if (pendingJob.getId() == requestCode ) {
                    return true;
                }
            }
        }
        return false;
    }
}

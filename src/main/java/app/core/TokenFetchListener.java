/*
 * Handles the completion of a Firebase instance ID request. On success it stores the token under
 * DEFAULT_TOKEN in the adclient shared preferences and broadcasts the registration. On failure it
 * logs the exception, records it in Crashlytics and calls migrateLegacyToken. In debuggable builds
 * the token is also set as a Crashlytics custom key. If a job service was supplied, its job is
 * marked finished without reschedule on both branches.
 */
package app.core;

import android.app.job.JobParameters;
import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.InstanceIdResult;
import com.nortetec.adclient.AdClientFirebaseMessagingService;
import com.nortetec.adclient.SetTokensJobService;

public final class TokenFetchListener implements OnCompleteListener<InstanceIdResult> {

    private AdClientFirebaseMessagingService service;
    private Context context;
    private SetTokensJobService jobService;
    private JobParameters params;

    public TokenFetchListener(AdClientFirebaseMessagingService service, Context context, SetTokensJobService jobService, JobParameters params) {
        this.service = service;
        this.context = context;
        this.jobService = jobService;
        this.params = params;
    }

    @Override
    public final void onComplete(Task<InstanceIdResult> task) {
        Context localContext = this.context;
        // This runs before the success check. getResult on a failed task throws, and the empty
        // catch absorbs that. A null result is recorded as Error.
        if (localContext != null) {
            if (DebugFlags.isDebuggable(localContext)) {
                try {
                    FirebaseCrashlytics.getInstance().setCustomKey("firebase_app_token", (task.getResult() == null) ? "Error" : task.getResult().getToken());
                } catch (Exception e) {}
            }
        }
        if (task.isSuccessful())
        {
            // The result is read only after isSuccessful returns true.
            String token = task.getResult().getToken();
            Context context = this.context;
            if (context != null) {
                if (DebugFlags.isDebuggable(context)) {
                    try {
                        FirebaseCrashlytics.getInstance().setCustomKey("firebase_app_token", token);
                    } catch (Exception ex) { }
                }
            }
            // Writes through the app session's context, not this listener's context, which may be
            // null.
            AppSession.getInstance().context.getSharedPreferences("adclient", 0).edit().putString("DEFAULT_TOKEN", token).apply();
            AdClientFirebaseMessagingService.broadcastRegistration(this.context, token);
        }
        else
        {
            Logger2.log("Firebase", "App getInstanceId failed", task.getException());
            FirebaseCrashlytics.getInstance().recordException(new Throwable("App getInstanceId failed", task.getException()));
            AdClientFirebaseMessagingService.migrateLegacyToken(this.context);
        }
        SetTokensJobService jobService = this.jobService;
        // With no job service supplied, no job is finished.
        if (jobService != null) {
            // false tells the job scheduler not to reschedule this job.
            jobService.jobFinished((JobParameters) this.params, false);
        }
    }
}

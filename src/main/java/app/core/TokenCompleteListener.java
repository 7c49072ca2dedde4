/*
 * Handles completion of a Firebase instance-ID lookup. On failure it logs the exception, reports
 * it to Crashlytics and stops. On success it takes the token and, when a context is present and
 * debug flags are on, attaches the token to Crashlytics as a custom key. It then stores the token
 * in app preferences under ADCLIENT_TOKEN and hands it, together with the stored service, job
 * service and job parameters, to AdClientFirebaseMessagingService.runTokenTask.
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

public final class TokenCompleteListener implements OnCompleteListener<InstanceIdResult> {

	private AdClientFirebaseMessagingService adService;
    private Context context;
	private JobParameters jobParameters;
	private SetTokensJobService jobService;
		
	public TokenCompleteListener(AdClientFirebaseMessagingService adService, Context context, SetTokensJobService jobService, JobParameters jobParameters) {
		this.adService=adService;
        this.context = context;
		this.jobParameters=jobParameters;
		this.jobService=jobService;
	}
	
	@Override
	public final void onComplete(Task<InstanceIdResult> task)
	{			
		if (!task.isSuccessful()) {
			Logger2.error("Firebase", "AdClient getInstanceId failed", task.getException());
			FirebaseCrashlytics.getInstance().recordException(new Throwable("AdClient getInstanceId failed, "+task.toString(), task.getException()));
			// When the lookup fails, nothing is saved to preferences and runTokenTask is not
			// called from here.
			return;
		}

		// Get new Instance ID token
		String token = task.getResult().getToken();

		// The null check keeps DebugFlags from receiving a null context, and any exception from
		// setting the key is swallowed so that saving and forwarding still run.
		if(this.context != null && DebugFlags.isEnabled(this.context))
			try {FirebaseCrashlytics.getInstance().setCustomKey("firebase_adclient_token", token);} catch(Exception e) { }
		

		// save to config
		AppSession.getPrefs(AppSession.getInstance().context).edit().putString("ADCLIENT_TOKEN", token).apply();
		
		// This call runs only after the token has been written to preferences, and the constructor
		// arguments are passed through unchanged.
		AdClientFirebaseMessagingService.runTokenTask(adService, token, jobService, jobParameters);
	}
}

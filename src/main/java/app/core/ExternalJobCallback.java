/*
 * Receives job-finished reports from outside the process and turns the reported bundle back into a
 * known invocation before notifying the local JobService.
 */
package app.core;

import android.os.Bundle;
import android.util.Log;

import com.firebase.jobdispatcher.GooglePlayReceiver;

final class ExternalJobCallback extends JobCallback.Stub {
    private JobService service;

    ExternalJobCallback(JobService jobService) {
        this.service = jobService;
    }

    @Override
    public final void jobFinished(Bundle bundle, int i) {
        RequestSource.Invocation invocation = GooglePlayReceiver.ʋ().Ꮧ(bundle);
        // An unresolved bundle is logged and dropped, so no job is marked finished.
        if (invocation == null) {
            Log.wtf("FJD.ExternalReceiver", "jobFinished: unknown invocation provided");
        } else {
            JobService.jobFinished(this.service, invocation.getTag(), i);
        }
    }
}

/*
 * Rebuilds a transport send from a broadcast and queues it as a batch send on the runtime
 * executor. Backend name, extras and priority come from the intent's data URI; the attempt number
 * comes from the intent extras.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

public class JobRetryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String backendName = intent.getData().getQueryParameter("backendName");
        String extras = intent.getData().getQueryParameter("extras");
        // A missing or non-numeric priority parameter makes Integer.valueOf throw
        // NumberFormatException.
        int priority = Integer.valueOf(intent.getData().getQueryParameter("priority")).intValue();
        int callCount = intent.getExtras().getInt("attemptNumber");
        // Must run before getInstance below, which reads the runtime set up here.
        TransportRuntime.initialize(context);
        TransportEvent2.Builder builder = new TransportEvent2.Builder();
        builder.priority = Priority.DEFAULT;
        TransportContext.Builder builder2 = builder.setTransportName(backendName).setPriority(PriorityMapping.fromValue(priority));
        if (extras != null) {
            // Extras travel Base64-encoded in the URI and are decoded with default flags.
            builder2.setExtras(Base64.decode(extras, 0));
        }
        RuntimeComponent runtime = TransportRuntime.getInstance().component;
        BatchSendRunnable runnable = new BatchSendRunnable(runtime, builder2.build(), callCount, SingletonTask.getInstance());
        runtime.executor.execute(runnable);
    }
}

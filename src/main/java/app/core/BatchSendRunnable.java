/*
 * Runs one upload attempt for a transport request and then calls the completion callback. With no
 * connected network it records a retry through RetryCallable. Otherwise it loads the request's
 * pending events, sends their keys and the request extras to the backend named by the request, and
 * passes the response to RetryTask inside a transaction. A ChainedRuntimeException from any of
 * these steps reschedules the request with the attempt number raised by one.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

final class BatchSendRunnable implements Runnable {

    private final Uploader uploader;
    private final TransportEvent2 request;
    private final int attempt;
    private final Runnable onDone;

    BatchSendRunnable(Uploader uploader, TransportEvent2 request, int attempt, Runnable r) {
        this.uploader = uploader;
        this.request = request;
        this.attempt = attempt;
        this.onDone = r;
    }

    @Override
    public final void run() {
        Uploader uploader = this.uploader;
        TransportEvent2 request = this.request;
        int attempt = this.attempt;
        Runnable onDone = this.onDone;
        try {
            Clock clock = uploader.clock;
            EventStore store = uploader.store;
            clock.runInTransaction(() -> {
                return Integer.valueOf(store.count());
            });
            Context context = uploader.context;
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // A null NetworkInfo counts as offline, as does one that reports itself not connected.
            boolean connected = true;
            if (networkInfo == null || !networkInfo.isConnected()) {
                connected = false;
            }
            if (!connected) {
                clock.runInTransaction(new RetryCallable(uploader, request, attempt));
            } else {
                Backend backend = uploader.backendRegistry.get(request.getBackendName());
                Iterable iterable = (Iterable) clock.runInTransaction(new LoadPendingWork(uploader, request));
                // With no pending events nothing is sent and RetryTask does not run.
                if (iterable.iterator().hasNext()) {
                    DefaultBackendResponse response;
                    // An unknown backend name produces a FATAL_ERROR response with -1 instead of a
                    // send, so RetryTask still receives the loaded events and a result.
                    if (backend == null) {
                        response = new DefaultBackendResponse(SyncResult.Status.FATAL_ERROR, -1L);
                    } else {
                        ArrayList events = new ArrayList();
                        for (PersistedEvent event : (Iterable<PersistedEvent>) iterable) {
                            events.add(event.getKey());
                        }
                        response = backend.send(new Payload.Builder()
                                .setEvents(events)
                                .setExtras(request.getExtras())
                                .build());
                    }
                    clock.runInTransaction(new RetryTask(uploader, response, iterable, request, attempt));
                }
            }
        } catch (ChainedRuntimeException internal) {
            // For example, a failure on attempt 2 schedules attempt 3.
            uploader.scheduler.schedule(request, attempt + 1);
        } finally {
            // Runs after the offline path, the send path and the rescheduled path alike, so the
            // caller is always notified.
            onDone.run();
        }
    }

}

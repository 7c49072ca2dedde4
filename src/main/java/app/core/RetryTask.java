/*
 * Records the outcome of one backend attempt for a batch of events under a TransportEvent2 key. A
 * transient error puts the events back in the queue and raises the key's attempt count. Any other
 * status completes them, and OK also schedules the key's next run. The attempt count resets to 1
 * when the pending store reports the key as new.
 */
package app.core;

final class RetryTask implements Clock.Work {
    private final RetryState store;
    private final DefaultBackendResponse result;
    private final Iterable items;
    private final TransportEvent2 key;
    private final int attempt;


    @Override
  public final Object call() {
    RetryState state = this.store;
    SyncResult response = this.result;
    Iterable events = this.items;
    TransportEvent2 context = this.key;
    int attemptNumber = this.attempt;
    if (response.getStatus() == SyncResult.Status.TRANSIENT_ERROR) {
      state.pending.requeueAll(events);
      state.retries.setAttempt(context, attemptNumber + 1);
    } else {
      state.pending.completeAll(events);
      if (response.getStatus() == SyncResult.Status.OK) {
        // The next run is the clock's current time plus the timestamp from the response. For
        // example, a time of 1000 and a timestamp of 500 give 1500.
        state.pending.setNextRun(context, state.clock.now() + response.getTimestamp());
      }

      if (state.pending.isNew(context)) {
        state.retries.setAttempt(context, 1);
      }
    }

    return null;
  }

   RetryTask(RetryState store, DefaultBackendResponse result,
                   Iterable items, TransportEvent2 key, int attempt) {
        this.store = store;
        this.result = result;
        this.items = items;
        this.key = key;
        this.attempt = attempt;
    }
}

/*
 * Work item that, when called, reschedules node on the owner's queue with index + 1 and returns
 * null.
 */
package app.core;

final class RetryCallable implements Work {
  private final RetryQueue owner;
  private final TransportEvent2 node;
  private final int index;
  
  RetryCallable(RetryQueue owner, TransportEvent2 node, int index) {
    super();
    this.owner = owner;
    this.node = node;
    this.index = index;
	}

  @Override
  public final Object call() {
    this.owner.queue.scheduleRetry(this.node, this.index + 1);
    return null;
  }
}

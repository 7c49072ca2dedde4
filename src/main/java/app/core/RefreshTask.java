package app.core;

final class RefreshTask
  implements WorkRunner.Work {
  private final Worker2 owner;
  
  @Override  
  public Object call() {
    Worker2 Worker2 = owner;
    for (ScheduledContext context : Worker2.client.getPending()) {
      // Every pending context is enqueued with 1; an empty list enqueues nothing.
      Worker2.repository.enqueue(context, 1);
    }
    return null;
  }
  
  RefreshTask(Worker2 Worker2) {
	owner = Worker2;
  }

}

/*
 * A single shared Runnable that calls JobRetryReceiver.retryJobs each time it runs.
 */
package app.core;

final class SingletonTask implements Runnable {
    private static final SingletonTask INSTANCE = new SingletonTask();

    private SingletonTask(){}

    public static SingletonTask getInstance() {
        return INSTANCE;
    }

    @Override
    public final void run() {
        JobRetryReceiver.retryJobs();
    }
}

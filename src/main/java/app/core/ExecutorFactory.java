/*
 * Provider that builds a new ExecutorHolder on every get call. It asks the executor, event store
 * and clock providers for their values at call time. It takes a listener from the worker factory,
 * which must return a JobResultListener for the cast to succeed.
 */
package app.core;

import java.util.concurrent.Executor;

public final class ExecutorFactory implements Provider {
    private final Provider<Executor> executorProvider;
    private final Provider<EventStore> dbProvider;
    private final WorkerFactory workerFactory;
    private final Provider<Clock> configProvider;

    @Override
    public final Object get() {
        Executor executor = executorProvider.get();
        EventStore eventStore = dbProvider.get();
        JobResultListener listener = (JobResultListener) workerFactory.get();
        Clock clock = configProvider.get();
        return new ExecutorHolder(executor, eventStore, listener, clock);
    }

    public ExecutorFactory(Provider executorProvider, Provider dbProvider, WorkerFactory workerFactory, Provider configProvider) {
        this.executorProvider = executorProvider;
        this.dbProvider = dbProvider;
        this.workerFactory = workerFactory;
        this.configProvider = configProvider;
    }
}

/*
 * Provider that builds a new EventUploader each time get is called. It pulls every constructor
 * argument from its own injected provider at that moment, so the arguments are not cached between
 * calls. The raw providers are cast to their expected types, so a provider returning the wrong
 * type fails with ClassCastException only when get runs.
 */
package app.core;

import android.content.Context;

import java.util.concurrent.Executor;

public final class SchedulerFactory implements Provider {
    private final ContextProvider contextProvider;
    private final Provider<ServiceRegistry> configProvider;
    private final Provider<EventStore> clockProvider;
    private final ResultListenerProvider storeProvider;
    private final Provider<Executor> executorProvider;
    private final Provider<DataRunner> transactorProvider;
    private final SingletonFactory clientProvider;

    @Override
    public final Object get() {
        // The argument order must match the EventUploader constructor: configProvider supplies the
        // ServiceRegistry, clockProvider the EventStore, storeProvider the JobResultListener and
        // clientProvider the ContactSource.
        return new EventUploader(
                (Context) this.contextProvider.get(),
                (ServiceRegistry) this.configProvider.get(),
                (EventStore) this.clockProvider.get(),
                (JobResultListener) this.storeProvider.get(),
                (Executor) this.executorProvider.get(),
                (DataRunner) this.transactorProvider.get(),
                (ContactSource) this.clientProvider.get());
    }

    public SchedulerFactory(ContextProvider contextSource, Provider provider, Provider provider2, ResultListenerProvider resultListenerProvider, Provider provider3, Provider provider4, SingletonFactory singletonFactory) {
        this.contextProvider = contextSource;
        this.configProvider = provider;
        this.clockProvider = provider2;
        this.storeProvider = resultListenerProvider;
        this.executorProvider = provider3;
        this.transactorProvider = provider4;
        this.clientProvider = singletonFactory;
    }
}

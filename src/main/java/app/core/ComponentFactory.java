package app.core;

import java.util.concurrent.Executor;

/**
 * Builds a new DefaultScheduler on each get call by pulling an executor, service registry, job
 * result listener, event store and clock from their providers, in that order. Nothing is cached,
 * so every call yields a separate scheduler made from whatever the providers return at that
 * moment.
 */
public final class ComponentFactory implements Provider {
   private final Provider<Executor> executor;
   private final Provider<ServiceRegistry> dataSourceProvider;
   private final JobResultListenerFactory settings;
   private final Provider<EventStore> cacheProvider;
   private final Provider<Clock> storeProvider;

   @Override
   public final Object get() {
      Executor executor = this.executor.get();
      ServiceRegistry serviceRegistry = this.dataSourceProvider.get();
      // The factory's result is cast, so any type other than JobResultListener fails here with
      // ClassCastException.
      JobResultListener listener = (JobResultListener)this.settings.get();
      EventStore eventStore = this.cacheProvider.get();
      Clock clock = this.storeProvider.get();
      return new DefaultScheduler(executor, serviceRegistry, listener, eventStore, clock);
   }

   public ComponentFactory(Provider executor, Provider dataSourceProvider, JobResultListenerFactory settings, Provider cacheProvider, Provider storeProvider) {
      this.executor = executor;
      this.dataSourceProvider = dataSourceProvider;
      this.settings = settings;
      this.cacheProvider = cacheProvider;
      this.storeProvider = storeProvider;
   }
}

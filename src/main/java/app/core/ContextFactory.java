/*
 * Creates a fresh ServiceRegistry on each get call from the Context and ServiceConfig its two
 * providers supply.
 */
package app.core;

import android.content.Context;

public final class ContextFactory implements Provider {
   private final ContextProvider contextProvider;
   private final ServiceConfigFactory configProvider;

   @Override
   public final Object get() {
      // Both provider results are cast, so a wrong type throws ClassCastException before the
      // registry is built.
      Context context = (Context)this.contextProvider.get();
      Object config = this.configProvider.get();
      return new ServiceRegistry(context, (ServiceConfig)config);
   }

   public ContextFactory(ContextProvider contextProvider, ServiceConfigFactory configProvider) {
      this.contextProvider = contextProvider;
      this.configProvider = configProvider;
   }
}

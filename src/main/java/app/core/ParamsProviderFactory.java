/*
 * Provider that builds a new DatabaseHelper on each get call, from the context, name and size
 * supplied by three injected providers.
 */
package app.core;

import android.content.Context;

public final class ParamsProviderFactory implements Provider {
  private final ContextProvider contextProvider;
  private final EventsPackageProvider nameProvider;
  private final IntValueProvider sizeProvider;

  public ParamsProviderFactory(
      ContextProvider contextProvider, EventsPackageProvider nameProvider, IntValueProvider sizeProvider) {
    this.contextProvider = contextProvider;
    this.nameProvider = nameProvider;
    this.sizeProvider = sizeProvider;
  }

  @Override
  public Object get() {
    // The casts throw ClassCastException if a provider returns an object of another type.
    return new DatabaseHelper(
        (Context) contextProvider.get(), (String) nameProvider.get(), (Integer) sizeProvider.get());
  }
}

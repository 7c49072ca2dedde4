package app.core;

/** A {@link Provider} which memoizes another {@link Provider}. */
public final class DoubleCheckProvider<T> implements Provider<T> {

  /**
   * A private sentinel marks "not yet computed", so a null result from the delegate is memoized
   * too and the delegate is not called again.
   */
  private static final Object UNSET = new Object();

  private volatile Object instance = UNSET;
  private volatile Provider<T> delegate;

  private DoubleCheckProvider(Provider<T> delegate) {
    assert delegate != null;
    this.delegate = delegate;
  }

  @Override
  public final T get() {
    // One volatile read on the fast path, so after the first call get() never takes the lock.
    Object result = instance;

    if (result == UNSET) {
      synchronized (this) {
        result = instance;
        if (result == UNSET) {
          result = delegate.get();

          // The delegate may call back into get() on the same thread, since the monitor is
          // reentrant, and store a value there. A different stored value means a dependency cycle.
          // An EmptyHolder value does not count as a conflict.
          Object currentInstance = instance;
          if (currentInstance != UNSET && !(currentInstance instanceof EmptyHolder)
                  && currentInstance != result) {
            // The delegate re-entered this provider and produced a different instance.
            throw new IllegalStateException("Scoped provider was invoked recursively returning "
                    + "different results: " + currentInstance + " & " + result + ". This is likely "
                    + "due to a circular dependency.");
          }
          instance = result;

          // Null out the reference to the delegate; it is not needed again.
          delegate = null;
        }
      }
    }

    return (T) result;
  }

  /**
   * Returns a {@link Provider} that memoizes another {@link Provider}.
   * If the {@code delegate} is already a {@code DoubleCheckProvider}, returns
   * the instance.
   */
  public static <P extends Provider<T>, T> Provider<T> of(P delegate) {
    if (delegate == null) throw new NullPointerException();
    // An existing DoubleCheckProvider is returned as is rather than wrapped a second time.
    return delegate instanceof DoubleCheckProvider ? delegate :
            new DoubleCheckProvider<>(delegate);
  }
}

/*
 * Provider whose get builds a new ContactSourceImpl on each call; only the factory itself is one
 * shared instance, created when InstanceHolder is first loaded.
 */
package app.core;

public final class SingletonFactory implements Provider {
  @Override
    public final Object get() {
      return (ContactSource) new ContactSourceImpl();
    }
  public static final class InstanceHolder {
    private static final SingletonFactory instance = new SingletonFactory();
    public static SingletonFactory getInstance() {
      return instance;
    }
  }
}

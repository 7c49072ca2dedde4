/*
 * Lets Lifecycle listeners register with and unregister from a lifecycle source.
 */
package app.core;

public interface LifecycleRegistry {
    void addListener(Lifecycle lifecycle);

    void removeListener(Lifecycle lifecycle);
}

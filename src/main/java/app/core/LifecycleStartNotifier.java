/*
 * Calls onStart at once on every listener added, and removal does nothing.
 */
package app.core;

final class LifecycleStartNotifier implements LifecycleRegistry{

    @Override
    public void addListener( Lifecycle listener ){
        listener.onStart();
    }

    @Override
    public void removeListener( Lifecycle listener ){}
}

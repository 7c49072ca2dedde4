/*
 * Lifecycle listener that clears the owner's ViewModelStore on ON_DESTROY, unless that destroy is
 * part of a configuration change.
 */
package app.core;

final class ViewModelClearer implements LifecycleEventListener {
    final CompatUtils owner;

    ViewModelClearer(CompatUtils x) {
        owner = x;
    }

    @Override
    public final void onStateChanged(LifecycleSource source, LifecycleTracker.Event event) {
        if (event == LifecycleTracker.Event.ON_DESTROY && !owner.isChangingConfigurations()) {
            owner.getViewModelStore().clear();
        }
    }
}

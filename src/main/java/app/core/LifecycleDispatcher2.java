/*
 * Tracks started and destroyed state and forwards start, stop and destroy to registered Lifecycle
 * listeners. The listeners are held as weak keys, so registering does not keep them alive.
 */
package app.core;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

final class LifecycleDispatcher2 implements LifecycleRegistry {
    private final Set<Lifecycle> listeners = Collections.newSetFromMap(new WeakHashMap<Lifecycle, Boolean>());
    private boolean destroyed;
    private boolean started;

    @Override
    public final void addListener(Lifecycle lifecycle) {
        listeners.add(lifecycle);

        // A new listener is brought up to date at once. Destroyed takes precedence over started,
        // and otherwise the listener receives onStop.
        if (destroyed) {
            lifecycle.onDestroy();
        } else if (started) {
            lifecycle.onStart();
        } else {
            lifecycle.onStop();
        }
    }

    @Override
    public final void removeListener(Lifecycle lifecycle) {
        listeners.remove(lifecycle);
    }

    // Dispatchers =================================================================================

    final void start() {
        // The flag is set before the callbacks run, so a listener added during a callback is
        // already told it has started.
        started = true;

        for (Lifecycle lifecycle : SetUtils.copyOf(listeners)) {
            lifecycle.onStart();
        }
    }

    final void stop() {
        started = false;

        for (Lifecycle lifecycle : SetUtils.copyOf(listeners)) {
            lifecycle.onStop();
        }
    }

    final void destroy() {
        // destroyed is never cleared and started is not reset here, so addListener reports
        // onDestroy from now on.
        destroyed = true;

        for (Lifecycle lifecycle : SetUtils.copyOf(listeners)) {
            lifecycle.onDestroy();
        }
    }
}

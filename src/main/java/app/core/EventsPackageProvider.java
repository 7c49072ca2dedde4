/*
 * Provider whose get always returns the fixed datatransport events package name. InstanceHolder
 * exposes one shared instance, created when the holder class initializes.
 */
package app.core;

public final class EventsPackageProvider implements Provider {
    @Override
    public final Object get() {
        return "com.google.android.datatransport.events";
    }
    public static final class InstanceHolder {
        private static final EventsPackageProvider INSTANCE = new EventsPackageProvider();
        public static EventsPackageProvider getInstance() {
            return INSTANCE;
        }
    }
}

/*
 * Provider that builds a new JobResultListener on each get. It first pulls a context, an
 * EventStore, an AppConfig and a ContactSource from its providers. On API 21 and above it builds
 * the modern listener; below that, the legacy one.
 */
package o;

import android.content.Context;
import android.os.Build;

public final class JobListenerProvider implements Provider {
    private final ContextProvider contextProvider;
    private final Provider<EventStore> moduleProvider;
    private final AppConfigProvider cacheProvider;
    private final ContactSourceProvider prefsProvider;

    @Override
    public Object get() {
        // The casts assume each provider returns the matching type and throw ClassCastException
        // otherwise.
        Context context = (Context) contextProvider.get();
        EventStore eventSender = moduleProvider.get();
        AppConfig cache = (AppConfig) this.cacheProvider.get();
        ContactSource prefs = (ContactSource) prefsProvider.get();

        // Only the legacy listener takes the ContactSource.
        return (JobResultListener)(Build.VERSION.SDK_INT >= 21 ? new ModernJobResultListener(context, eventSender, cache) :
                new LegacyJobResultListener(context, eventSender, prefs, cache));
    }

    public JobListenerProvider(ContextProvider contextProvider, Provider<EventStore> moduleProvider, AppConfigProvider cacheProvider, ContactSourceProvider prefsProvider) {
        this.contextProvider = contextProvider;
        this.moduleProvider = moduleProvider;
        this.cacheProvider = cacheProvider;
        this.prefsProvider = prefsProvider;
    }
}

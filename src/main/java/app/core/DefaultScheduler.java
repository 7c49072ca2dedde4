/*
 * Schedules a transport event on the injected executor, so onResult returns at once and the work
 * runs later. The backend named by the event is looked up first. The event is then enriched with
 * device, network, locale and build metadata. Finally the enriched event is persisted and the job
 * result recorded inside one runInTransaction call. The callback receives null on success or the
 * exception on failure, and it is invoked from the executor task.
 */
package app.core;

import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.logging.Logger;

public final class DefaultScheduler implements TransportScheduler {
    private static final Logger LOG = Logger.getLogger(TransportService.class.getName());
    private final Executor executor;
    private final ServiceRegistry backends;
    private final JobResultListener eventStore;
    private final EventStore appInfo;
    private final DataRunner transactor;

    @Injected
    public DefaultScheduler(Executor executor, ServiceRegistry serviceRegistry, JobResultListener jobResultListener, EventStore eventStore, DataRunner dataRunner) {
        this.executor = executor;
        this.backends = serviceRegistry;
        this.eventStore = jobResultListener;
        this.appInfo = eventStore;
        this.transactor = dataRunner;
    }

    @Override
    public final void onResult(TransportEvent2 transportEvent2, TransportEvent transportEvent, ScheduleCallback scheduleCallback) {
        this.executor.execute(() -> {
            try {
                Backend backend = this.backends.getService(transportEvent2.getBackendName());
                // An unregistered backend name is reported to the callback as an
                // IllegalArgumentException instead of being thrown, and nothing is persisted.
                if (backend == null) {
                    String format = String.format("Transport backend '%s' is not registered", transportEvent2.getBackendName());
                    LOG.warning(format);
                    scheduleCallback.onSchedule(new IllegalArgumentException(format));
                    return;
                }
                // With no active network this is null, which the builder below maps to the NONE
                // network type and the UNKNOWN mobile subtype.
                NetworkInfo activeNetworkInfo = backend.connectivityManager.getActiveNetworkInfo();
                TransportEventBase.Builder builder = transportEvent.toBuilder().putInt("sdk-version", Build.VERSION.SDK_INT).putString("model", Build.MODEL).putString("hardware", Build.HARDWARE).putString("device", Build.DEVICE).putString("product", Build.PRODUCT).putString("os-uild", Build.ID).putString("manufacturer", Build.MANUFACTURER).putString("fingerprint", Build.FINGERPRINT);
                Calendar.getInstance();
                int subtype;
                // tz-offset is the default zone's offset in seconds at the current instant; a zone
                // two hours ahead gives 7200000 ms / 1000 = 7200. mobile-subtype is COMBINED when
                // the system reports -1, the raw subtype when
                // NetworkInfoBase.MobileSubtype.forNumber recognises it, and 0 otherwise.
                TransportEvent build = builder.putLong("tz-offset", (long) (TimeZone.getDefault().getOffset(Calendar.getInstance().getTimeInMillis()) / 1000)).putInt("net-type", activeNetworkInfo == null ? NetworkInfoBase.NetworkType.NONE.value : activeNetworkInfo.getType()).putInt("mobile-subtype", activeNetworkInfo == null ? NetworkInfoBase.MobileSubtype.UNKNOWN_MOBILE_SUBTYPE.value : (subtype = activeNetworkInfo.getSubtype()) == -1 ? NetworkInfoBase.MobileSubtype.COMBINED.value : NetworkInfoBase.MobileSubtype.forNumber(subtype) != null ? subtype : 0).putString("country", Locale.getDefault().getCountry()).putString("locale", Locale.getDefault().getLanguage()).putString("mcc_mnc", ((TelephonyManager) backend.context.getSystemService("phone")).getSimOperator()).putString("application_build", Integer.toString(Backend.getVersionCode(backend.context))).build();
                // Persisting the event and notifying the job-result listener run in the same
                // DataRunner transaction, with persistence first.
                this.transactor.runInTransaction(() -> {
                    this.appInfo.persistEvent(transportEvent2, build);
                    this.eventStore.onJobResult(transportEvent2, 1);
                    return null;
                });
                scheduleCallback.onSchedule(null);
            } catch (Exception e) {
                LOG.warning("Error scheduling event " + e.getMessage());
                scheduleCallback.onSchedule(e);
            }
        });
    }
}

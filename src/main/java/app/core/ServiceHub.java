/*
 * Holds services built from one Context: a broadcast PendingIntent wrapping an empty Intent with
 * request code 0 and no flags, a new EventStore and a ConnectionHelper, all fixed at construction.
 */
package app.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public final class ServiceHub {
    public final Context context;
    public final PendingIntent pendingIntent;
    public final ConnectionHelper helper;

    public final EventStore store;

    private boolean initialized;

    public ServiceHub(Context context) {
        this.initialized = true;
        this.context = context;
        this.pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(), 0);
        this.store = new EventStore();
        this.helper = new ConnectionHelper(context);
    }
}

/*
 * Holds a context and two contact sources. Both sources share one type, so only argument order
 * decides which becomes cacheSource and which networkSource.
 */
package app.core;

import android.content.Context;

final class ServiceConfig {
    final ContactSource cacheSource;
    final Context context;
    final ContactSource networkSource;

    @InjectConstructor
    ServiceConfig(Context context, ContactSource contactSource, ContactSource contactSource2) {

        this.context = context;
        this.cacheSource = contactSource;
        this.networkSource = contactSource2;
    }
}

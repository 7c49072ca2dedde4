/*
 * Creates Backend instances by name through a BackendFactory and caches each one, so later calls
 * for the same name return the same object. ServiceConfig supplies the context and the two
 * ContactSource values handed to each backend created.
 */
package app.core;

import android.content.Context;

import java.util.HashMap;

@RuntimeTag public final class ServiceRegistry {
    private BackendFactory factory;
    private HashMap cache;
    private ServiceConfig appContext;

    @Internal ServiceRegistry(Context context, ServiceConfig config) {
        this(new BackendFactory(context), config);
    }

    private ServiceRegistry(BackendFactory factory, ServiceConfig config) {
        super();
        this.cache = new HashMap();
        this.factory = factory;
        this.appContext = config;
    }

    /**
     * Synchronized so that the cache check and the insert happen together and two threads cannot
     * create two backends for one name.
     */
    public final synchronized Backend getService(String name) {
        if(this.cache.containsKey(name)) {
            return (Backend)this.cache.get(name);
        }

        BackendCreator creator = this.factory.createBackend(name);
        // Names the factory cannot create return null and are not cached, so they are tried again
        // on the next call.
        if(creator == null) {
            return null;
        }

        ServiceConfig config = this.appContext;
        Context context = config.context;
        ContactSource cacheSource = config.cacheSource;
        ContactSource networkSource = config.networkSource;
        Backend backend = creator.create(new BackendParams(context, cacheSource, networkSource, name));
        this.cache.put(name, backend);
        return backend;
    }
}

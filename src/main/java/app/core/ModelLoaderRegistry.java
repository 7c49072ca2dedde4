/*
 * Synchronized registry that hands factory registration and loader creation to an ImageSource
 * built from a FactoryPool. It caches one unmodifiable loader list per model class, and
 * registering any factory clears the whole cache so later lookups rebuild lists that include it.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class ModelLoaderRegistry {
    private final LoaderCache cache = new LoaderCache();

    private final ImageSource loaderFactory;


    private ModelLoaderRegistry(ImageSource multiModelLoaderFactory) {
        this.loaderFactory = multiModelLoaderFactory;
    }

    public ModelLoaderRegistry(FactoryPool pool) {
        this(new ImageSource(pool));
    }

    public final synchronized <Model, Data> void register(Class<Model> modelClass, Class<Data> dataClass, ModelLoaderFactory<? extends Model, ? extends Data> factory) {
        this.loaderFactory.register(modelClass, dataClass, factory);
        // Without the clear, model classes already looked up would keep returning lists that lack
        // the new factory.
        this.cache.entries.clear();
    }

    public final synchronized ArrayList getFactories(Class modelClass) {
        return this.loaderFactory.getFactories(modelClass);
    }

    public final synchronized <A> List<ModelLoader<A, ?>> getModelLoaders(Class<A> modelClass) {
        LoaderCache.CachedLoaders<A> cached = (LoaderCache.CachedLoaders<A>) this.cache.entries.get(modelClass);
        List<ModelLoader<A, ?>> cachedLoaders = cached == null ? null : cached.loaders;
        if (cachedLoaders == null) {
            // A miss builds the list once and wraps it read-only, so every later caller shares
            // that same list until the next registration.
            cachedLoaders = Collections.unmodifiableList(this.loaderFactory.getLoaders(modelClass));
            // Only a miss reaches here, so a previous value under the same key is treated as an
            // error and throws.
            if (cache.entries.put(modelClass, new LoaderCache.CachedLoaders<>(cachedLoaders)) != null) {
                throw new IllegalStateException("Already cached loaders for model: " + modelClass);
            }
        }
        return cachedLoaders;
    }

    static final class LoaderCache {
        final HashMap entries = new HashMap<>();

        static final class CachedLoaders<Model> {
            final List<ModelLoader<Model, ?>> loaders;

            public CachedLoaders(List<ModelLoader<Model, ?>> list) {
                this.loaders = list;
            }
        }
    }
}

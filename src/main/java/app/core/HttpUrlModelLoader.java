/*
 * Builds image-load requests for CacheKey models. Each request pairs a key with an HttpUrlFetcher
 * and a timeout read from the load options. Loaders made by one Factory share its LruCache, which
 * is created with a size of 500.
 */
package app.core;

import java.io.InputStream;

public final class HttpUrlModelLoader implements ModelLoader<CacheKey, InputStream> {
    @Override
	public final ModelLoader.LoadData<InputStream> buildLoadData(CacheKey model, int width, int height, LoadOptions options) {
        CacheKey url = model;
		final Key<Integer> timeout = HttpUrlModelLoader.TIMEOUT;
        CacheKey cachedUrl = url;
        // With a cache, a lookup miss stores the model under a pooled cache key and then uses the
        // model itself. Without a cache, the model passes through unchanged.
        if (this.modelCache != null) {        	
        	cachedUrl = this.modelCache.get(url);
        	if (cachedUrl == null) {
        		LruCache<CacheKey, CacheKey> modelCache = this.modelCache;
        		LruCache.CacheKey key = LruCache.CacheKey.obtain(url);
				modelCache.cache.put(key, url);
                cachedUrl = url;
            }
        }

        // The timeout is the option's value when one is present, otherwise the key's default of
        // 2500.
        int timeoutValue = (options.values.containsKey(timeout) ? options.values.get(timeout) : timeout.defaultValue).intValue();
        return new ModelLoader.LoadData(cachedUrl, new HttpUrlFetcher(cachedUrl, timeoutValue));
    }

    @Override
	public final boolean handles(CacheKey model) {
        // Every model is accepted.
        return true;
    }

    private final LruCache<CacheKey, CacheKey> modelCache;
    private static Key<Integer> TIMEOUT;

    static {
        HttpUrlModelLoader.TIMEOUT = Key.of("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", Integer.valueOf(2500));
    }

    public HttpUrlModelLoader() {
        this(null);
    }

    public HttpUrlModelLoader(LruCache<CacheKey, CacheKey> modelCache) {
        super();
        this.modelCache = modelCache;
    }

    public static final class Factory implements ModelLoaderFactory<CacheKey, InputStream> {
        private final LruCache<CacheKey, CacheKey> cache;

        public Factory() {
            super();
            this.cache = new LruCache<>(500L);
        }

        @Override
        public final ModelLoader<CacheKey, InputStream> build(ImageSource attacher) {
            return new HttpUrlModelLoader(cache);
        }
    }
}

/*
 * Adapts URL models to a loader keyed by CacheKey. Each URL is wrapped in a CacheKey and passed,
 * with the size and options, to the delegate loader. The factory builds that delegate from the
 * image source's CacheKey-to-InputStream loader.
 */
package app.core;

import java.io.InputStream;
import java.net.URL;

public final class UrlStreamLoader implements ModelLoader {
    private final ModelLoader<CacheKey, InputStream> keyLoader;

    public static final class UrlStreamLoaderFactory implements ModelLoaderFactory<URL, InputStream> {
        @Override
        public final ModelLoader<URL, InputStream> build(ImageSource imageSource) {
            return new UrlStreamLoader(imageSource.buildLoader(CacheKey.class, InputStream.class));
        }
    }

    @Override
    public final boolean handles(Object model) {
        // Accepts any model, but buildLoadData casts it to URL, so callers must pass a URL.
        return true;
    }

    @Override
    public final ModelLoader.LoadData buildLoadData(Object obj, int width, int height, DecodeOptions options) {
        URL url = (URL) obj;
        return this.keyLoader.buildLoadData(new CacheKey(url), width, height, options);
    }

    public UrlStreamLoader(ModelLoader<CacheKey, InputStream> modelLoader) {
        this.keyLoader = modelLoader;
    }
}

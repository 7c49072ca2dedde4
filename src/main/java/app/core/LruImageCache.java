/*
 * Volley ImageLoader cache that keeps bitmaps in memory, keyed by URL.
 */
package app.core;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

final class LruImageCache implements ImageLoader.ImageCache {
    private RequestManager owner;
    private final LruCache<String, Bitmap> bitmapCache;

    LruImageCache(RequestManager owner) {
        super();
        this.owner = owner;
        // LruCache counts each entry as 1 by default, so this holds at most 20 bitmaps and evicts
        // the least recently used first.
        bitmapCache = new LruCache<>(20);
    }

    @Override
    public Bitmap getBitmap(String url) {
        return bitmapCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        bitmapCache.put(url, bitmap);
    }
}

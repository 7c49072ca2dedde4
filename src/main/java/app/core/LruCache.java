/*
 * get wraps the model in a CacheKey polled from a static pool and looks it up in the LruStore. It
 * then offers the key back under the pool's lock and casts the result to B. Keys compare and hash
 * by the model alone, and width and height play no part in matching.
 */
package app.core;

import java.util.ArrayDeque;

/**
 * Caches values looked up by model, using pooled keys so that lookups create
 * as few objects as possible.
 */
public final class LruCache<A, B> {
  public final LruStore cache;

  public LruCache() {
    // The default size is 250.
    this(250);
  }

  public LruCache(long bmpCacheSize) {
    cache = new LruStore(this, bmpCacheSize);
  }

  @SuppressWarnings("unchecked")
  public final B get(A model) {
    final CacheKey<?> cacheKey = CacheKey.obtain(model);
    final Object result = cache.get(cacheKey);
    synchronized (CacheKey.pool) {
      CacheKey.pool.offer(cacheKey);
    }
    return (B) result;
  }

  public static final class CacheKey<A> {
    static final ArrayDeque pool = QueueUtil.createQueue(0);

    private A key;
    private int width;
    private int height;

    /** Obtains a pooled key and fills in its values. */
    @SuppressWarnings("unchecked") public static <A> CacheKey<A> obtain(A userInput) {
      CacheKey key;

      synchronized (pool) {
        key = (CacheKey) pool.poll();
      }

      // If the pool is empty a new key is made; width and height are reset so that a reused key
      // carries no old values.
      if (key == null) key = new CacheKey();

      key.key = userInput;
      key.width = 0;
      key.height = 0;

      return key;
    }

    private CacheKey() {}

    @Override
    public final boolean equals(Object o) {
      if (o instanceof CacheKey) {
        final CacheKey other = (CacheKey) o;
        return (key.equals(other.key));
      }

      return false;
    }

    @Override
    public final int hashCode() {
      int result = 0;
      // The result equals key.hashCode(), since result starts at 0.
      result = 31 * result + key.hashCode();
      return result;
    }
  }

}

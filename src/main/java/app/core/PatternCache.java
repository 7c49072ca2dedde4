package app.core;

import java.util.regex.Pattern;

/**
 * Class to temporarily store compiled {@link Pattern}s
 *
 * <p>
 * This class provides a cache to temporarily store compiled regex patterns so we don't need to
 * compile them every time.
 * </p>
 */
public final class PatternCache
{
    /**
     * The cache of {@link Pattern}s to be matched against
     */
    public BoundedCache<String, Pattern> cache;

    public PatternCache(int maxSize)
    {
        this.cache = new BoundedCache<>(maxSize);
    }

    /**
     * Bounded cache backed by an {@link LruMap}
     */
    public static final class BoundedCache<K, V>
    {
        /**
         * The maximum number of entries the cache holds
         */
        int maxSize;

        /**
         * The map backing this cache
         */
        private LruMap map;

        /**
         * Bounded cache backed by an {@link LruMap}
         *
         * @param maxSize The maximum number of entries the cache holds
         */
        public BoundedCache(int maxSize)
        {
            this.maxSize = maxSize;
            // Initial capacity is maxSize * 4 / 3 + 1; for example, maxSize 30 gives 120 / 3 + 1 =
            // 41.
            int initialCapacity = ((maxSize << 2) / 3) + 1;
            this.map = new LruMap(this, initialCapacity);
        }

        /**
         * Standard get method to get a value from the map
         *
         * @param key The key to look up
         *
         * @return The matching value
         */
        @SuppressWarnings("unchecked")
        public synchronized V get(K key)
        {
            // get and put both lock this cache, so the map is only touched under one lock. The
            // cast holds because put only stores values of type V.
            return (V) map.get(key);
        }

        /**
         * Standard put method to put a value into the map
         *
         * @param key The key
         * @param value The value
         */
        public synchronized void put(K key, V value)
        {
            map.put(key, value);
        }
    }
}

/*
 * Bounded map that evicts its least recently accessed entry once it grows past the maxSize of its
 * BoundedCache.
 */
package app.core;

import java.util.LinkedHashMap;
import java.util.Map;

final class LruMap extends LinkedHashMap {
  private PatternCache.BoundedCache config;
  LruMap(PatternCache.BoundedCache boundedCache, int initialCapacity) {
    // The true flag orders entries by access, so a get refreshes an entry: with maxSize 2, put a,
    // put b, get a, put c evicts b.
    super(initialCapacity, 0.75F, true);
    this.config = boundedCache;
  }
  @Override
  protected final boolean removeEldestEntry(Map.Entry eldest) {
    // maxSize is read on each insert, so a changed value takes effect at the next put.
    return this.size() > config.maxSize;
  }
}

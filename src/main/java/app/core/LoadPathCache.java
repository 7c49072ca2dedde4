/*
 * Looks up cached LoadPath objects by their data, resource and transcode classes while reusing one
 * key object across lookups. get takes the parked key with getAndSet(null), so a concurrent caller
 * that finds it gone builds its own, fills in the three classes, reads the map under its lock and
 * parks the key again. EMPTY_LOAD_PATH is a shared path with no decoders that isEmptyLoadPath
 * recognises.
 */
package app.core;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public final class LoadPathCache {
  public static final LoadPath<?, ?, ?> EMPTY_LOAD_PATH =
      new LoadPath<Object, Object, Object>(
          Object.class,
          Object.class,
          Object.class,
          Collections.singletonList(
              new DecodePath<>(
                  Object.class,
                  Object.class,
                  Object.class,
                  Collections.<ResourceDecoder<Object, Object>>emptyList(),
                  new IdentityResourceTransformation<>(),
                  null)),
          null);

  public final ArrayMap<LoadPathKey, LoadPath<?, ?, ?>> cache = new ArrayMap<>();
  private final AtomicReference<LoadPathKey> reusableKey = new AtomicReference<>();

  public static boolean isEmptyLoadPath(LoadPath<?, ?, ?> path) {
    return EMPTY_LOAD_PATH.equals(path);
  }

  @SuppressWarnings("unchecked")
  public final <Data, TResource, Transcode> LoadPath<Data, TResource, Transcode> get(
      Class<Data> dataClass, Class<TResource> resourceClass, Class<Transcode> transcodeClass) {
    LoadPath<Data, TResource, Transcode> result;
    LoadPathKey key = reusableKey.getAndSet(null);
    if (key == null) {
      key = new LoadPathKey();
    }
    key.dataClass = dataClass;
    key.resourceClass = resourceClass;
    key.transcodeClass = transcodeClass;
    synchronized (cache) {
      result = (LoadPath<Data, TResource, Transcode>) cache.get(key);
    }
    reusableKey.set(key);
    // Returns null when no path is cached for this class triple.
    return result;
  }
}

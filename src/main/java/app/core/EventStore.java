/*
 * Storage contract for events grouped by transport context. Events are persisted and loaded per
 * context, then marked sent or deleted, and each context keeps a next call time. The store extends
 * Closeable, so callers release it through close.
 */
package app.core;

import java.io.Closeable;

public interface EventStore extends Closeable {
  Iterable<TransportContext> getContexts();

  PersistedEventHandle persistEvent(TransportContext context, Item event);

  Iterable<PersistedEvent> loadEvents(TransportContext context);

  void markSent(Iterable<PersistedEvent> events);

  void deleteEvents(Iterable<PersistedEvent> events);

  boolean hasEvents(TransportContext context);

  int count();

  long getNextCallTime(TransportContext context);

  void setNextCallTime(TransportContext context, long timeMs);
}

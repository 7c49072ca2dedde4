/*
 * An AutoValue value type pairing a long timestamp with one of three statuses.
 */
package app.core;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class SyncResult {

  public enum Status {
    OK,
    TRANSIENT_ERROR,
    FATAL_ERROR
  }

  public abstract long getTimestamp();
  public abstract Status getStatus();
}

/*
 * AutoValue value type that pairs an Item key with a TransportContext payload and a time in
 * milliseconds.
 */
package app.core;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class EventEntry
{
    public abstract Item getKey();

    public abstract TransportContext getPayload();

    public abstract long getTimeMillis();

    public EventEntry()
    {
    }
}

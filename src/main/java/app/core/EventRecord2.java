/*
 * Mutable record of an event: its source and destination, time, attempt and retry counters,
 * priority, size and the ids it covers. eventIds starts as an empty list, never null. toString
 * prints source, destination and time separated by bars.
 */
package app.core;

import java.util.ArrayList;

public final class EventRecord2
{
	public int attempts;
	public int retryCount;
	public boolean sent;
	public long eventTimeMs;
	public CString destination;
	public CString source;
	public int priority;
	public int sizeBytes;
	public ArrayList<Long> eventIds = new ArrayList();
	public int flags;
	public int sequence;
	public IndexTable.Group encoding;

	EventRecord2() {}

	@Override
	public final String toString() {
		return source + " | " + destination + " | " + eventTimeMs;
	}
}

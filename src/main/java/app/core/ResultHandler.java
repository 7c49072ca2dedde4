/*
 * Callback that receives a transport task's result payload along with its schedule tracker.
 */
package app.core;

public interface ResultHandler {
	void onResult(TransportEvent2 task, ResultPayload response, ScheduleCallback tracker);
}

/*
 * Contract for scheduling a pending event and reporting the outcome through a ScheduleCallback.
 */
package app.core;

interface EventScheduler {
    void schedule(PendingEvent transportEvent, ScheduleCallback callback);
}

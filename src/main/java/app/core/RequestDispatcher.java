/*
 * Contract for sending results at once or scheduling them with a callback.
 */
package app.core;

public interface RequestDispatcher<T> {

    void send(AutoResult<T> results);
    void schedule(AutoResult<T> results, ScheduleCallback callback);
}

/*
 * Single-method callback through which implementers receive an Exception.
 */
package app.core;

public interface ScheduleCallback {
	void onSchedule(Exception exc);
}

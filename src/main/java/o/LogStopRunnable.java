/*
 * Sets the shared finished flag and wakes one thread waiting on it. It prints a trace first when
 * the service is enabled.
 */
package o;

import java.util.concurrent.atomic.AtomicBoolean;

final class LogStopRunnable implements Runnable {
    private LogService service;
    private AtomicBoolean finished;

    LogStopRunnable(LogService service, AtomicBoolean finished) {
        this.service = service;
        this.finished = finished;
    }

    @Override
    public void run() {
        if (service.enabled) {
            System.out.println("stopLoggingAndGetLogFilesSync >> run");
        }
        // The flag is set and notify is called under its monitor. That is what notify requires,
        // and it lets a waiter that checks inside the lock see the flag.
        synchronized(finished) {
            finished.set(true);
            finished.notify();
        }
    }
}

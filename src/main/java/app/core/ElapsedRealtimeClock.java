/*
 * Reports the time as milliseconds since boot, including time spent asleep.
 */
package app.core;

import android.os.SystemClock;

public final class ElapsedRealtimeClock implements ContactSource {
    @Override
    public final long now() {
        return SystemClock.elapsedRealtime();
    }
}

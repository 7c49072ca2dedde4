package app.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Start times (milliseconds from System.nanoTime) of the steps being timed, by name. A step puts
 * its start time and removes it when it is done; the map is shared by all threads.
 */
public final class StartupTimings {

    private StartupTimings() {
    }

    public static final class Registry {
        public static final Map<String, Long> points = new ConcurrentHashMap<>();

        private Registry() {
        }
    }
}

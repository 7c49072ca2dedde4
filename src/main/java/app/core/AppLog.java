package app.core;

/**
 * Holds the log set up for the current process by SmartListApp.onCreate: the process name
 * (with ':' and '.' turned into '_') and the writer of its log file, or null before that.
 */
public final class AppLog {

    private AppLog() {
    }

    public static final class Current {
        public static volatile String processName = "";
        public static volatile LogWriter logWriter;

        private Current() {
        }
    }
}

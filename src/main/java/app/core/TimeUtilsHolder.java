package app.core;

/**
 * Switch of the database-age notice test: while ON, opening a listing of a location whose stored
 * timestamp is more than 14 days old shows the notice once (ListFragment.openDetail). Off in
 * released builds.
 */
final class TimeUtilsHolder {
    static final int OFF = 0;
    static final int ON = 1;

    private static int test = OFF;

    private TimeUtilsHolder() {
    }

    static int getTest() {
        return test;
    }
}

/*
 * Supplies a new ElapsedRealtimeClock as the ConnectionSource on each get call. One shared
 * provider instance is reachable through SingletonHolder.getInstance.
 */
package app.core;

public final class ConnectionSourceProvider implements Provider<ConnectionSource> {
    @Override
	public final ConnectionSource get() {
        return new ElapsedRealtimeClock();
    }

    public static final class SingletonHolder {
        private static final ConnectionSourceProvider INSTANCE;

        static {
            INSTANCE = new ConnectionSourceProvider();
        }

        public static ConnectionSourceProvider getInstance() {
            return INSTANCE;
        }
    }
}

/*
 * Holds one PrimaryService and one DirectExecutor, created by the static initializer when the
 * class is initialized; the getters always return those same two objects.
 */
package app.core;

public final class ServiceLocator2 {
    private static final PrimaryService primary;
    private static final DirectExecutor secondary;

    public static PrimaryService getPrimary() {
        return primary;
    }

    public static DirectExecutor getSecondary() {
        return secondary;
    }

    static {
        primary = new PrimaryService();
        secondary = new DirectExecutor();
    }
}

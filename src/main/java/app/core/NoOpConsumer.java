/*
 * Resetter whose reset does nothing, so objects passed to it keep their state.
 */
package app.core;

final class NoOpConsumer implements Resetters.Resetter<Object> {
    @Override
    public final void reset(Object object) {
    }
}

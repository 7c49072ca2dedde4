/*
 * Runnable that writes a captured value into a StateContainer.ValueSlot's value field when run, so
 * the assignment can happen later.
 */
package app.core;

final class DeferredFieldSetter implements Runnable {
    final StateContainer.ValueSlot target;
    final Object value;

    DeferredFieldSetter(StateContainer.ValueSlot slot, Object newValue) {
        target = slot;
        value = newValue;
    }

    @Override
    public final void run() {
        target.value = value;
    }
}

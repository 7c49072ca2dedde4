/*
 * Callback tied to a PopupAdMenuClickListener; its onComplete does nothing, so completion has no
 * effect.
 */
package app.core;

final class CallbackAdapter implements Callbacks.Callback {
    private PopupAdMenuClickListener owner;

    CallbackAdapter(PopupAdMenuClickListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onComplete() {

    }
}

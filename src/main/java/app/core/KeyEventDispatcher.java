/*
 * Adapts a KeyEventOwner to KeyDispatchHelper.DispatchTarget by forwarding superDispatchKeyEvent
 * to it and returning its result unchanged.
 */
package app.core;

import android.view.KeyEvent;

final class KeyEventDispatcher implements KeyDispatchHelper.DispatchTarget {
    final KeyEventOwner delegate;

    KeyEventDispatcher(KeyEventOwner owner) {
        delegate = owner;
    }

    @Override
    public final boolean superDispatchKeyEvent(KeyEvent keyEvent) {
        return delegate.superDispatchKeyEvent(keyEvent);
    }
}

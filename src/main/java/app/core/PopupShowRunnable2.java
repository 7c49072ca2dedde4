/*
 * When run, lets the host's popup close on an outside touch, and does nothing if the host has no
 * popup.
 */
package app.core;

final class PopupShowRunnable2 implements Runnable {
    private PopupHost host;

    PopupShowRunnable2(PopupHost service) {
        host = service;
    }

    @Override
    public final void run() {
        if (host.popup != null) {
            host.popup.setShouldCloseOnOutsideTouch(true);
        }
    }
}

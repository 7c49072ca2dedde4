package app.core;

final class PopupShowRunnable2 implements Runnable {
    private CallerIdService host;

    PopupShowRunnable2(CallerIdService service) {
        host = service;
    }

    @Override
    public final void run() {
        // Does nothing if the host has no popup.
        if (host.popup != null) {
            host.popup.setShouldCloseOnOutsideTouch(true);
        }
    }
}

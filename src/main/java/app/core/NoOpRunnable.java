/*
 * A Runnable tied to a popup holder whose run method does nothing.
 */
package app.core;

final class NoOpRunnable implements Runnable {
    private PopupHolder context;

    NoOpRunnable(PopupHolder pop) {
        this.context = pop;
    }

    @Override
    public final void run() {
    }

}

/*
 * A Runnable that calls DexInjector.install with its SmartListApp on whichever thread runs it.
 */
package app.core;

final class InstallTask implements Runnable {
    private SmartListApp task;

    InstallTask(SmartListApp t) {
        this.task = t;
    }

    private Runnable pending;
    private boolean started;

    @Override
    public final void run() {
        DexInjector.install(this.task);
    }
}

/*
 * A named runnable that, when run, removes the entry for its key from the owner's streams. The
 * removal holds the owner's monitor, so it is serialised with other code locked on the owner.
 */
package app.core;

final class RemoveEntryTask extends NamedRunnable {
    private ExecutionContext owner;
    private int key;
    private Callback listener;

    RemoveEntryTask(ExecutionContext owner, String name, Object[] args, int key, Callback listener) {
        super(name, args);
        this.owner = owner;
        this.key = key;
        this.listener = listener;
    }

    @Override
    public final void execute() {
        synchronized (this.owner) {
            this.owner.streams.remove(this.key);
        }
    }
}

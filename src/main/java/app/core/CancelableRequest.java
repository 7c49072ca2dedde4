/*
 * Background task that resets one stream of its ExecutionContext with the CANCEL code through the
 * context's writer. It then removes that stream's entry from the context's stream map.
 */
package app.core;

import java.io.IOException;
import java.util.ArrayList;

final class CancelableRequest extends NamedRunnable {
    private ExecutionContext owner;
    private int index;
    private ArrayList positions;
    private boolean cancelled;
    CancelableRequest(ExecutionContext owner, String path, Object[] names, int index, ArrayList positions, boolean cancelled) {
        super(path, names);
        this.owner = owner;
        this.index = index;
        this.positions = positions;
        this.cancelled = cancelled;
    }
    @Override
    public final void execute() {
        try {
            owner.writer.rstStream(index, Callback.CANCEL);
            // The owner's monitor guards the streams map. If rstStream throws, the IOException
            // skips this removal, so the entry stays in place.
            synchronized (owner) {
                owner.streams.remove(index);
            }
        } catch (IOException e) {
            // a failed reset is ignored
        }
    }
}

/*
 * Named task that writes the stored position and timestamp through the owner's writer when
 * executed. An IOException from that write is passed to a static ExecutionContext handler with the
 * owner instead of being thrown.
 */
package app.core;

import java.io.IOException;

final class DeferredWrite extends NamedRunnable {

    private ExecutionContext owner;
    private int position;
    private long timestamp;

    DeferredWrite(ExecutionContext owner, String format, Object[] args, int position, long timestamp) {
        super(format, args);

        this.owner = owner;
        this.position = position;
        this.timestamp = timestamp;
    }

    @Override
    public final void execute() {
        try {
            owner.writer.write(position, timestamp);
        } catch (IOException ex) {
            ExecutionContext.access$3300(owner);
        }
    }
}

/*
 * Named task that writes a flag array through the frame writer of an HTTP/2 connection.
 */
package app.core;

import java.io.IOException;

final class SyncRequestTask extends NamedRunnable {
    private Http2Connection.Http2ConnectionHandle handle;
    private FlagArray flags;

    SyncRequestTask(Http2Connection.Http2ConnectionHandle http2ConnectionHandle, String str, Object[] objArr, FlagArray flags) {
        super(str, objArr);
        handle = http2ConnectionHandle;
        this.flags = flags;
    }

    @Override
    public final void execute() {
        try {
            handle.connection.frameWriter.write(flags);
        } catch (IOException e) {
            // A failed write is reported to the connection instead of being thrown out of execute.
            Http2Connection.onIoError(handle.connection);
        }
    }
}

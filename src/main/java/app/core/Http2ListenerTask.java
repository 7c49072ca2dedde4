/*
 * A NamedRunnable that hands one stream to the connection owner's listener. If the listener throws
 * an IOException, the failure is logged with the owner's hostname and the stream is closed as a
 * protocol error.
 */
package app.core;

import java.io.IOException;

final class Http2ListenerTask extends NamedRunnable {
    private ExecutionContext.Http2ConnectionHandle connection;
    private Http2Stream stream;

    Http2ListenerTask(ExecutionContext.Http2ConnectionHandle handle, String str, Object[] objArr, Http2Stream stream) {
        super(str, objArr);
        this.connection = handle;
        this.stream = stream;
    }

    @Override
    public final void execute() {
        try {
            this.connection.owner.listener.onStream(this.stream);
        } catch (IOException iOException) {
            Platform.get().log(4, "Http2Connection.Listener failure for " + this.connection.owner.hostname, iOException);
            try {
                Http2Stream http2Stream = this.stream;
                Callback callback = Callback.PROTOCOL_ERROR;
                // The reset frame for the stream's id is written only when tryClose succeeds, and
                // an IOException while writing it is ignored.
                if (http2Stream.tryClose(callback)) {
                    http2Stream.connection.writer.rstStream(http2Stream.id, callback);
                }
            } catch (IOException e) {
                // ignore
            }
        }
    }
}

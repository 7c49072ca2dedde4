/*
 * A NamedRunnable that, when executed, calls onSettings on the connection owner's listener and
 * passes it the owner itself.
 */
package app.core;

final class Http2ConnectionTask extends NamedRunnable {
    private ExecutionContext.Http2ConnectionHandle connection;

    Http2ConnectionTask(ExecutionContext.Http2ConnectionHandle handle, String str, Object... objArr) {
        super(str, objArr);
        this.connection = handle;
    }

    @Override
    public final void execute() {
        this.connection.owner.listener.onSettings(this.connection.owner);
    }
}

/*
 * Timeout hooks for one socket on top of BaseAsyncTask: newTimeoutException builds a
 * SocketTimeoutException with the message timeout, chaining the cause only when one is given, and
 * closeTimedOutSocket closes the socket.
 */
package app.core;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Level;

import javax.annotation.Nullable;

final class SocketTimeout extends BaseAsyncTask {
    private Socket socket;

    SocketTimeout(Socket socket) {
        this.socket = socket;
    }

    @Override
    protected final InterruptedIOException newTimeoutException(@Nullable IOException cause) {
        InterruptedIOException timeout;

        timeout = new SocketTimeoutException("timeout");
        if (cause != null) {
            timeout.initCause(cause);
        }

        return timeout;
    }

    @Override
    protected final void closeTimedOutSocket() {
        // Any Exception from close is logged as a warning and not rethrown; an AssertionError is
        // logged the same way when SocketLogger.isIgnorable accepts it and rethrown otherwise.
        try {
            socket.close();
        } catch (Exception e) {
            SocketLogger.logger.log(Level.WARNING, "Failed to close timed out socket " + socket, e);
        } catch (AssertionError e2) {
            if (SocketLogger.isIgnorable(e2)) {
                SocketLogger.logger.log(Level.WARNING, "Failed to close timed out socket " + socket, e2);
            } else {
                throw e2;
            }
        }
    }
}

/*
 * Wraps a RawSource so that each read and each close runs between a timeout enter call and an exit
 * call. An IOException from the source is replaced by whatever newTimeoutException returns for it.
 * The timeout method exposes the same SocketTimeout object that brackets these calls.
 */
package app.core;

import java.io.IOException;

final class TimeoutSource implements Source {
    private SocketTimeout timeout;
    private RawSource source;

    TimeoutSource(SocketTimeout socketTimeout, RawSource rawSource) {
        this.timeout = socketTimeout;
        this.source = rawSource;
    }

    @Override
    public final long read(Buffer buffer, long j) throws IOException {
        // The watch starts before the source is touched, so a blocked read counts against the
        // timeout.
        this.timeout.enter();
        long result;
        try {
            try {
                result = this.source.read(buffer, j);
            } catch (IOException e) {
                // The source's IOException is passed to newTimeoutException, and the returned
                // exception is thrown in its place.
                throw this.timeout.newTimeoutException(e);
            }
        } catch (Throwable th) {
            this.timeout.exit(false);
            throw th;
        }
        // Only a call that completed normally may still report a timeout.
        this.timeout.exit(true);
        return result;
    }

    @Override
    public final void close() throws IOException {
        // Close gets the same enter, wrapping and exit rules as read.
        this.timeout.enter();
        try {
            try {
                this.source.close();
            } catch (IOException e) {
                throw this.timeout.newTimeoutException(e);
            }
        } catch (Throwable th) {
            this.timeout.exit(false);
            throw th;
        }
        this.timeout.exit(true);
    }

    @Override
    public final Timeout timeout() {
        return this.timeout;
    }

    @Override
    public final String toString() {
        return "AsyncTimeout.source(" + this.source + ")";
    }
}

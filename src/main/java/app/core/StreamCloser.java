/*
 * Forwards flush and close to the held stream, treated as a FlushTarget.
 */
package app.core;

import java.io.Closeable;
import java.io.Flushable;

public final class StreamCloser implements Closeable, Flushable {

    QueuedStreams.Stream stream;

    public final void flush() {
        ((FlushTarget) stream).flush();
    }

    public final void close() {
        ((FlushTarget) stream).close();
    }
}

/*
 * A Closeable and Flushable whose flush does nothing and whose close only sets a closed flag.
 */
package app.core;

import java.io.Closeable;
import java.io.Flushable;
import java.util.regex.Pattern;

public final class ClosableFlusher implements Closeable, Flushable {
    private boolean closed;

    // The compiled pattern is not kept.
    static {
        Pattern.compile("[a-z0-9_-]{1,120}");
    }

    @Override
    public final synchronized void flush() {
    }

    @Override
    public final synchronized void close() {
        this.closed = true;
    }
}

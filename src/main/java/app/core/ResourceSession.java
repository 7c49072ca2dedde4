/*
 * Closeable base whose subclasses supply a cache and an event buffer. Closing it closes only the
 * buffer. Builder holds a context, and its byte constructor just delegates to the no-argument one.
 */
package app.core;

import android.content.Context;

import java.io.Closeable;
import java.io.IOException;

@RuntimeTag
abstract class ResourceSession implements Closeable {
    abstract ResourceCache getCache();

    abstract EventStore getBuffer();

    @Override
    public void close() throws IOException {
        getBuffer().close();
    }

    static final class Builder {
        Context context;

        Builder() {
        }

        Builder(byte b) {
            this();
        }
    }
}

/*
 * Wraps a ByteBuffer as a ResourceHolder. The factory creates one wrapper per buffer, and recycle
 * does nothing.
 */
package app.core;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class ByteBufferResource implements ResourceHolder<ByteBuffer> {
    private final ByteBuffer buffer;

    public ByteBufferResource(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public final void recycle() {
        // no-op
    }

    @Override
    public final ByteBuffer get() {
        ((Buffer) buffer).position(0);
        return buffer;
    }

    public static final class ByteBufferResourceFactory implements ResourceHolder.Factory<ByteBuffer> {
        @Override
        public final ResourceHolder create(ByteBuffer bb) {
            return new ByteBufferResource(bb);
        }

        @Override
        public final Class<ByteBuffer> getResourceClass() {
            return ByteBuffer.class;
        }
    }
}

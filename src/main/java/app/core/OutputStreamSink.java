/*
 * Drains bytes from a SegmentedBuffer into an OutputStream, one segment at a time. Before each
 * chunk it calls checkDeadline on the owning SocketTimeout, the same object that timeout returns.
 * Fully written segments are unlinked from the buffer and recycled. Every Throwable from the
 * stream, including a checked IOException, is passed through rethrow, which throws it unchanged
 * even though the methods declare no checked exceptions.
 */
package app.core;

import java.io.OutputStream;

final class OutputStreamSink implements ByteSink {
    private SocketTimeout owner;
    private OutputStream stream;

    OutputStreamSink(SocketTimeout socketTimeout, OutputStream outputStream) {
        owner = socketTimeout;
        stream = outputStream;
    }

    @Override
    public final void write(SegmentedBuffer buffer, long byteCount) {
        try {
            // byteCount is checked against the buffer's size before any byte is written or any
            // deadline is checked.
            ByteArrayUtil.checkOffsetAndCount(buffer.size, 0, byteCount);
            while (byteCount > 0) {
                owner.checkDeadline();
                BufferSegment segment = buffer.head;
                // Each chunk is bounded by both the bytes still to write and the bytes left in the
                // head segment. For example, writing 10 bytes when the head has 6 sends 6, pops
                // that segment, and then sends 4 from the next.
                int toCopy = (int) Math.min(byteCount, segment.limit - segment.pos);
                stream.write(segment.data, segment.pos, toCopy);
                segment.pos += toCopy;
                byteCount -= (long) toCopy;
                buffer.size -= (long) toCopy;
                // The head is moved to the next segment before the drained one is recycled, so the
                // buffer never refers to a recycled segment.
                if (segment.pos == segment.limit) {
                    buffer.head = segment.pop();
                    SegmentRecycler.recycle(segment);
                }
            }
        }
        catch (Throwable th) {
            throw rethrow(th);
        }
    }

    @Override
    public final void flush() {
        try {
            stream.flush();
        }
        catch (Throwable th) {
            throw rethrow(th);
        }
    }

    @Override
    public final void close() {
        try {
            stream.close();
        }
        catch (Throwable th) {
            throw rethrow(th);
        }
    }

    @Override
    public final IoTimeout timeout() {
        return owner;
    }

    @Override
    public final String toString() {
        return "sink(" + stream + ")";
    }

    /**
     * The unchecked cast to T is erased, so the original Throwable is thrown as it is. The
     * RuntimeException return type only lets callers write throw rethrow(th) where a statement
     * must end the method.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}

/*
 * Contract for filling a SegmentedBuffer with byteCount bytes; DEFAULT is one shared
 * implementation.
 */
package app.core;

import java.io.EOFException;

public interface BufferReader {
    DefaultBufferReader DEFAULT = new DefaultBufferReader();

    boolean read(SegmentedBuffer buffer, int byteCount) throws EOFException;
}

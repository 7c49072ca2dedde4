/*
 * Declares a sink that collects bytes in its own Buffer and can also be used as a NIO
 * WritableByteChannel. Each write method returns the sink itself so calls can be chained, and
 * emitCompleteSegments and flush push buffered data onward.
 */
package app.core;

import java.nio.channels.WritableByteChannel;

public interface BufferedSink extends Sink, WritableByteChannel {
    @Override
    void flush();

    BufferedSink emitCompleteSegments();

    Buffer buffer();

    BufferedSink writeUtf8(String string);

    BufferedSink writeByteString(ByteString byteString);

    BufferedSink writeBytes(byte[] source);

    BufferedSink writeByte(int value);

    BufferedSink writeShort(int value);

    BufferedSink writeDecimalLong(long value);

    BufferedSink writeRange(byte[] source, int count);

    BufferedSink writeInt(int value);

    BufferedSink writeLong(long value);

    long writeAll(Source source);
}

/*
 * Declares a readable byte source that is also an NIO ReadableByteChannel. It offers fixed-width
 * reads, some with an Le variant, along with string reads, skipping, and access to a Buffer and
 * its size.
 */
package app.core;

import java.io.EOFException;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

public interface ByteSource extends Source, ReadableByteChannel{

    boolean exhausted();
    void require( long byteCount ) throws EOFException;

    boolean contains( ByteString bytes );

    /**
     * readUtf8All takes no count, while readUtf8 takes one. Neither declares EOFException, unlike
     * the fixed-width and counted byte reads below.
     */
    String readUtf8All();

    String readString( Charset charset );
    ByteString readByteString( long byteCount ) throws EOFException;

    String readUtf8( long byteCount );

    short readShortLe() throws EOFException;
    short readShort() throws EOFException;

    int readIntLe() throws EOFException;
    int readInt() throws EOFException;

    long readLong() throws EOFException;

    void readFully( byte[] bytes ) throws EOFException;
    byte[] readByteArray( long byteCount ) throws EOFException;

    byte readByte() throws EOFException;

    void skip( long byteCount ) throws EOFException;

    Buffer buffer();

    long bufferSize();

}

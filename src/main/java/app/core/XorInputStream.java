/*
 * Wraps a DataInputStream and yields at most length bytes, each XORed with a single key byte. Once
 * the limit is reached, read throws EOFException instead of returning -1. The inherited bulk-read
 * methods of InputStream are built on this read, and available never reports more bytes than the
 * limit still allows.
 */
package app.core;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class XorInputStream extends InputStream {
    private DataInputStream source;
    private byte key;
    private int length;
    private int position;

    public XorInputStream(DataInputStream inputStream, int keyLength, byte keyValue) {
        source = inputStream;
        key = keyValue;
        length = keyLength;
        position = 0;
    }

    @Override
    public final int read() throws IOException {
        if (position < length) {
            // The position advances even when the source has already ended, so each call counts
            // against the limit.
            position += 1;
            int encoded = source.read();
            // key is a signed byte and is sign-extended before the XOR, so the mask brings the
            // result back into 0 to 255. For example, 0x41 with key (byte) 0x80 gives 0xFFFFFFC1,
            // which the mask turns into 0xC1. End of stream from the source is passed on as -1.
            return encoded < 0 ? -1 : (encoded ^ key) & 0xFF;
        }
        throw new EOFException();
    }

    @Override
    public final int available() throws IOException {
        // Reports the smaller of the source's estimate and the bytes left before the limit; for
        // example, 100 available with 10 remaining reports 10.
        return Math.min(source.available(), length - position);
    }
}

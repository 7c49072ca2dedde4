/*
 * Decodes little-endian integers from a byte array, checking the requested length before any byte
 * is read. The three package-private readers share no state, so a subclass can call them in any
 * order.
 */
package app.core;

import java.io.IOException;

public abstract class ByteReader {
    /**
     * Needs exactly four bytes, lowest first; a top byte of 0x80 or more sets bit 31 and yields a
     * negative int.
     */
    int readInt(byte[] serializedKeywords, int offset, int length) throws IOException {
        if (length != 4) {
            throw new IOException("Invalid Integer!");
        }
        return (((serializedKeywords[offset + 0] & 255) | ((serializedKeywords[(offset + 1) + 0] & 255) << 8)) | ((serializedKeywords[(offset + 2) + 0] & 255) << 16)) | ((serializedKeywords[(offset + 3) + 0] & 255) << 24);
    }

    /**
     * Each byte is masked to 0–255 as a long before shifting, so Java's signed bytes never spread
     * sign bits across the result; exactly eight bytes are required.
     */
    long readLong(byte[] serializedKeywords, int offset, int length) throws IOException {
        if (length != 8) {
            throw new IOException("Invalid Long!");
        }
        return (((((((serializedKeywords[offset + 0] & 255L) | ((serializedKeywords[(offset + 1) + 0] & 255L) << 8)) | ((serializedKeywords[(offset + 2) + 0] & 255L) << 16)) | ((serializedKeywords[(offset + 3) + 0] & 255L) << 24)) | ((serializedKeywords[(offset + 4) + 0] & 255L) << 32)) | ((serializedKeywords[(offset + 5) + 0] & 255L) << 40)) | ((((long) serializedKeywords[(offset + 6) + 0]) & 255) << 48)) | ((((long) serializedKeywords[(offset + 7) + 0]) & 255) << 56);
    }

    /**
     * Accepts one to four bytes; more throws, while a zero or negative length reaches the default
     * and returns 0 without reading. Example: length 2 with bytes 0x01, 0x02 gives 0x0201 = 513.
     */
    int readVarInt(byte[] serializedKeywords, int offset, int length) throws IOException {
        if (length > 4) {
            throw new IOException("Invalid Number!");
        }
        switch (length) {
            case 1:
                return serializedKeywords[offset + 0] & 255;
            case 2:
                return (serializedKeywords[offset + 0] & 255) | ((serializedKeywords[(offset + 1) + 0] & 255) << 8);
            case 3:
                return ((serializedKeywords[offset + 0] & 255) | ((serializedKeywords[(offset + 1) + 0] & 255) << 8)) | ((serializedKeywords[(offset + 2) + 0] & 255) << 16);
            case 4:
                return (((serializedKeywords[offset + 0] & 255) | ((serializedKeywords[(offset + 1) + 0] & 255) << 8)) | ((serializedKeywords[(offset + 2) + 0] & 255) << 16)) | ((serializedKeywords[(offset + 3) + 0] & 255) << 24);
            default:
                return 0;
        }
    }
}

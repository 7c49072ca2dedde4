/*
 * Base reader over a file opened for seeking that keeps the file's length and the case table used
 * to build text slices. readIntArray splits a byte range into four-byte ints through the inherited
 * readInt. Finalization closes the file if it is still set.
 */
package app.core;

import java.io.File;
import java.io.IOException;

public abstract class FileBackedBuffer extends ByteReader {
    SeekableFile file;
    int length;
    public CString.CaseTable encoding;

    CString slice(byte[] data, int initialPos, int length) {
        CString source = new CString(encoding, data, initialPos, length, (short)0);
        return source;
    }

    final int[] readIntArray(byte[] parentData, int offset, int length) throws IOException {
        if (length < 4) {
            throw new IOException("Invalid Number Array!");
        }

        // Trailing bytes beyond a multiple of four are ignored. For example, a length of 10 gives
        // two ints, read at offset and offset + 4.
        int arrayLength = length / 4;
        int[] result = new int[arrayLength];
        for (int i = 0; i < arrayLength; ++i) {
            result[i] = readInt(parentData, (i << 2) + offset, 4);
        }

        return result;
    }


    FileBackedBuffer(File input, CString.CaseTable callback) throws IOException {
        file = new SeekableFile(input);
        length = (int)file.length();
        this.encoding = callback;
    }

    @Override
    protected void finalize() {
        if (file != null) {
            try { file.close(); } catch (Exception ex) {}
        }
    }
}

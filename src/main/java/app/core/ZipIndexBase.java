/*
 * Reads a fixed-width record table from a file. The constructor parses a 20-byte little-endian
 * header and a per-column metadata block, and record n starts at dataOffset + recordSize * n. Each
 * column keeps its first metadata field in sampleSize, its byte width in width and its offset
 * within the record in height. Subclasses hook onColumnIndexed once per column when the file opens
 * and onColumnLoaded once per column of a loaded record. Reads lock on the file, which also guards
 * the shared buffer.
 */
package app.core;

import java.io.File;
import java.io.IOException;

public abstract class ZipIndexBase extends FileBackedBuffer {

    public int recordCount;
    int indexSize;

    private ImageSize[] columns;
    private int recordSize;
    private int columnCount;
    private int dataOffset;
    private byte[] buffer;
    private int version;
    private int cacheSize = 256;

    ZipIndexBase(File fileName, CString.CaseTable options) throws IOException {
        super(fileName, options);

        byte[] hed = new byte[20];
        file.read(hed);

        // The first two bytes, read low byte first, must form 0xFEFF, which means the bytes 0xFF
        // then 0xFE.
        boolean bom = (((hed[0] & 255) | ((hed[1] & 255) << 8)) == 0xFEFF);
        if (!bom) {
            file.close();
            throw new IOException("Supports only little-endian!");
        }

        // Seven 16-bit fields follow at bytes 2 to 15, and the 4-byte record count is at bytes 16
        // to 19.
        int bx = 2;

        version = (hed[bx++] & 255) | ((hed[bx++] & 255) << 8);
        // Only the high byte is checked, so 0x0103 is accepted and 0x0200 is rejected.
        if ((version & 0xFF00) != 0x0100) {
            file.close();
            throw new IOException("Invalid version!");
        }

        int metadataOffset = (hed[bx++] & 255) | ((hed[bx++] & 255) << 8);
        int metadataEntrySize = (hed[bx++] & 255) | ((hed[bx++] & 255) << 8);
        columnCount = (hed[bx++] & 255) | ((hed[bx++] & 255) << 8);

        recordSize = (hed[bx++] & 255) | ((hed[bx++] & 255) << 8);
        dataOffset = (hed[bx++] & 255) | ((hed[bx++] & 255) << 8);

        indexSize = (hed[bx++] & 255) | ((hed[bx++] & 255) << 8);
        recordCount = readVarInt(hed, bx, 4);

        byte[] md = new byte[metadataEntrySize * columnCount];
        file.seek(metadataOffset);
        file.read(md);
        columns = new ImageSize[columnCount];
        // m steps by the entry size, so bytes past the first four of an entry are skipped, and
        // offsets add up the widths; for example, widths 4, 2 and 8 give offsets 0, 4 and 6.
        for (int i = 0, m = 0, offset = 0; i < columnCount; i++, m += metadataEntrySize) {
            columns[i] = new ImageSize();
            bx = m;
            columns[i].sampleSize = (md[bx++] & 255) | ((md[bx++] & 255) << 8);
            columns[i].height = offset;
            columns[i].width = (md[bx++] & 255) | ((md[bx++] & 255) << 8);
            offset += columns[i].width;
            onColumnIndexed(columns[i].sampleSize, i);
        }

        // Sized for one record and reused by every read while the file lock is held.
        buffer = new byte[recordSize];
    }

    void onColumnIndexed(int sampleSize, int i) {

    }

    boolean loadRecord(int recordIndex) throws IOException {
        if (recordIndex >= recordCount) return false;

        byte[] record;
        try {
            synchronized (file) {
                file.seek(dataOffset + recordSize * recordIndex);
                int read = file.read(buffer);
                if (read != recordSize) return false;
                // The copy is taken inside the lock so the column callbacks still see this record
                // after another thread reuses the buffer.
                record = buffer.clone();
            }
        }
        catch (IOException e) {
            return false;
        }

        for (int i = 0; i < columnCount; i++) {
            onColumnLoaded(columns[i].sampleSize, columns[i].height, columns[i].width, record);
        }

        return true;
    }

    void onColumnLoaded(int sampleSize, int height, int width, byte[] buffer) throws IOException {

    }

    final int readColumn(int recordIndex, int columnIndex) throws IOException {
        // Out of range, a short read and an I/O error all return 0, the same as a stored 0.
        if (recordIndex >= recordCount) return 0;

        try {
            synchronized (file) {
                // For example, data offset 64, record size 14, record 3 and column offset 6 seek
                // to 64 + 42 + 6 = 112.
                file.seek(dataOffset + recordSize * recordIndex + columns[columnIndex].height);

                int read = columns[columnIndex].width;
                if (file.read(buffer, 0, read) != read) return 0;
                return readVarInt(buffer, 0, read);
            }
        }
        catch (IOException e) {
            return 0;
        }
    }

    int getRecordCount() {
        return recordCount;
    }

    /**
     * An inline text column: the column's bytes up to the first NUL (the padding of a shorter
     * text), in the table's character set.
     */
    CString readString(byte[] data, int offset, int length) throws IOException {
        // For example, the bytes 'a', 'b', 0, 0 with length 4 stop at end 2.
        int end = 0;
        while (end < length && data[offset + end] != 0) end++;
        return slice(data, offset, end);
    }

    /**
     * Goes through readString, so a subclass override of readString also applies here.
     */
    final CString readValue(byte[] data, int offset, int length) throws IOException {
        return readString(data, offset, length);
    }
}

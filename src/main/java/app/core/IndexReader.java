package app.core;

import java.io.File;
import java.io.IOException;

/**
 * Reads the blocks of a location's string table (2100.dat, 2200.dat, 3300.dat, 4500.dat ...).
 * The file starts with the 12-byte header of {@link IndexedFileReader}: mark FF FE, version
 * 0x01xx, the offset of the offset table, its entry size (4) and its entry count n + 1. The table
 * holds n + 1 little-endian offsets from the start of the file; block id k (1 to n) is the bytes
 * from offset k - 1 up to offset k, text in the database's 8-bit character set. Id 0 (and any
 * id outside 1 to n) is no block: a record field left at 0 means an empty text.
 */
public final class IndexReader extends FileBackedBuffer {
    /** The bytes of the block found by the last successful lookup. */
    public byte[] data;
    /** The character table that strings made from the blocks use. */
    public CString.CaseTable options;
    private final IndexedFileReader offsets;

    IndexReader(File file, CString.CaseTable options) throws IOException {
        super(file, options);
        this.options = options;
        this.offsets = new IndexedFileReader(file);
    }

    /**
     * Returns the bytes of block id, and keeps them in data, or null when there is no such
     * block.
     */
    public final byte[] lookup(int id) {
        if (id <= 0) return null;
        int start = offsets.readRecord(id - 1);
        int end = offsets.readRecord(id);
        if (start < 0 || end < start) return null;
        byte[] block = new byte[end - start];
        try {
            synchronized (file) {
                file.seek(start);
                file.readFully(block);
            }
        } catch (IOException e) {
            return null;
        }
        data = block;
        return block;
    }
}

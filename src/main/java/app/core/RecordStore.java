package app.core;

import android.util.SparseArray;

import java.io.File;
import java.io.IOException;

/**
 * The records of a location, by row. 0200.dat is a compressed int array with one entry per row:
 * bits 0-15 the record's place in its group file, bits 16-25 the group (file 02GG.dat, GG from 1)
 * and bits 26-31 the listing type. Group files are opened on first use and kept.
 */
public final class RecordStore {
    /** The packed entry of every row, as read from 0200.dat. */
    public int[] table;
    private final File dir;
    private final SparseArray<IndexFileReader> groups = new SparseArray<>();

    public RecordStore(File dir) throws IOException {
        this.dir = dir;
        this.table = ContactIndexReader.readAll(ContactFile.fileFor(dir, 0x02, 0));
        if (this.table == null) {
            throw new IOException("Invalid record table!");
        }
    }

    /**
     * Reads row index into result (or into a new one when result is null), with the listing type
     * from the packed entry in flagByte. Returns null for a row outside the table.
     */
    public final LookupResult readRecord(int index, LookupResult result) throws IOException {
        if (index < 0 || index >= table.length) {
            return null;
        }
        int packed = table[index];
        int group = (packed >>> 16) & 0x3FF;
        IndexFileReader reader;
        synchronized (groups) {
            reader = groups.get(group);
            if (reader == null) {
                reader = new IndexFileReader(ContactFile.fileFor(dir, 0x02, group));
                groups.put(group, reader);
            }
        }
        result = reader.lookup(packed & 0xFFFF, result);
        if (result != null) {
            result.flagByte = (byte) (packed >>> 26);
        }
        return result;
    }
}

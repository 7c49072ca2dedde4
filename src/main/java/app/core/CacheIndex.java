package app.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Caller ID lookup over data/L000000.dat, the index CacheIndexWriter builds from the 1800.dat file
 * of every installed database. The file holds a header of four shorts (version 1, file count,
 * name width 12, 0), the zero-padded database directory names, the entry count, and then the
 * entries as (key, fileIndex << 24 | value) int pairs sorted by key. The key is the number's last
 * nine digits, which is why the callers compare the found contact's numbers modulo 1e9.
 */
public final class CacheIndex {

    private File directory;

    public CacheIndex(File directory) {
        this.directory = directory;
    }

    /**
     * Merge state of one database's (id, value) pairs while CacheIndexWriter writes the index.
     * current is Integer.MAX_VALUE once the pairs are used up.
     */
    static final class IndexEntry {
        int id;
        int[] pairs;
        int count;
        int position;
        int current;
        int value;

        IndexEntry(int id, int[] pairs) {
            this.id = id;
            // A file that could not be read counts as empty.
            this.pairs = pairs != null ? pairs : new int[0];
            this.count = this.pairs.length >> 1;
            this.current = count > 0 ? this.pairs[0] : Integer.MAX_VALUE;
            this.value = count > 0 ? this.pairs[1] : 0;
        }
    }

    /**
     * Returns the contact stored for the number, or null when the index has no entry for it or
     * cannot be read. A missing index is built once from the database directories, as
     * ListingIndex does with its own index file.
     */
    public final ContactHolder lookup(long phoneNumber) {
        try {
            return find(phoneNumber);
        } catch (FileNotFoundException e) {
            new CacheIndexWriter(directory).run();
            try {
                return find(phoneNumber);
            } catch (IOException e1) {
                return null;
            }
        } catch (IOException e) {
            Logger2.warn("CacheIndex", "IOException: " + e.getMessage());
            return null;
        }
    }

    private ContactHolder find(long phoneNumber) throws IOException {
        int key = (int) (phoneNumber % 1000000000L);
        RandomAccessFile file = new RandomAccessFile(new File(directory + "/L000000.dat"), "r");
        try {
            short version = file.readShort();
            int fileCount = file.readUnsignedShort();
            short nameSize = file.readShort();
            file.readShort();
            if (version != 1) {
                Logger2.error("CacheIndex", "Incompatible version!");
                return null;
            }
            String[] names = new String[fileCount];
            byte[] bytes = new byte[nameSize];
            for (int i = 0; i < fileCount; i++) {
                file.readFully(bytes);
                // trim removes the zero bytes the writer pads names with.
                names[i] = new String(bytes, "US-ASCII").trim();
            }
            int total = file.readInt();
            long entriesStart = file.getFilePointer();

            // Binary search for the first entry with the key; on equal keys the writer put the
            // lower file index first.
            int low = 0;
            int high = total - 1;
            int found = -1;
            while (low <= high) {
                int middle = (low + high) >>> 1;
                file.seek(entriesStart + middle * 8L);
                int id = file.readInt();
                if (id < key) {
                    low = middle + 1;
                } else {
                    if (id == key) found = middle;
                    high = middle - 1;
                }
            }
            if (found < 0) return null;

            file.seek(entriesStart + found * 8L + 4);
            int packed = file.readInt();
            int fileIndex = packed >>> 24;
            if (fileIndex >= fileCount) return null;
            return ContactFile.openContact(new File(directory, names[fileIndex]), packed & 0xffffff);
        } finally {
            file.close();
        }
    }
}

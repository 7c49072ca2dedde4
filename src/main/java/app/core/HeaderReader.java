package app.core;

import java.io.File;

/**
 * The category list of a location, 5100.dat: a compressed int array of two levels holding
 * (category, row) pairs sorted by category. entries keeps pair i at entries[2i] and
 * entries[2i+1]; count is the number of pairs. A missing or unreadable file gives no pairs.
 */
public final class HeaderReader {
    public int count;
    public int[] entries;

    public HeaderReader(File file) {
        int[] pairs = ContactIndexReader.readAll(file);
        entries = pairs == null ? new int[0] : pairs;
        count = entries.length / 2;
    }
}

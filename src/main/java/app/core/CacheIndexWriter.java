/*
 * Rebuilds the directory's L000000.dat index from the files the filter accepts. A header holds
 * four shorts (1, file count, name slot width, 0), followed by one zero-padded name slot per file
 * and the total record count. Then it merges the (id, value) pairs of every file into one stream
 * sorted by id. A start-time point is registered while the task runs and removed at the end, and
 * any failure deletes the partly written index.
 */
package app.core;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class CacheIndexWriter implements Runnable {

    private File directory;

    public CacheIndexWriter(File directory) {
        this.directory = directory;
    }

    @Override
    public final void run() {
        // Record the start time of this task
        StartupTimings.Registry.points.put("CID lookupIndex", System.nanoTime() / 1000000L);

        File folder = directory;

        {
            // The old index is deleted first, so if no files match the filter, no index is left
            // behind.
            File indexFile = new File(folder +"/L000000.dat");
            indexFile.delete();
        }

        File indexFile = new File(folder +"/L000000.dat");

        File[] files = folder.listFiles(new LDirectoryFilter());

        if (files != null && files.length != 0) {
            DataOutputStream os = null;
            try {
                // One entry per file; its array position is the file number that is later packed
                // into the high byte of each written value.
                CacheIndex.IndexEntry[] entries = new CacheIndex.IndexEntry[files.length];

                // Each name slot is 12 bytes, or as long as the longest name.
                int prefixLength = 12;
                for (File file : files) {
                    prefixLength = Math.max(prefixLength, file.getName().length());
                }
                os = new DataOutputStream(new FileOutputStream(indexFile));
                os.writeShort(1);
                os.writeShort(entries.length);

                os.writeShort(prefixLength);
                os.writeShort(0);

                int totalRecords = 0;
                int index = 0;
                for (File file: files) {
                    String fileName = file.getName();

                    int nameLength = fileName.length();
                    os.writeBytes(fileName);
                    // Names are zero-padded to prefixLength bytes, e.g. an 11-character name gets
                    // one zero byte in a 12-byte slot.
                    for (; nameLength < prefixLength; nameLength++) os.writeByte(0);

                    // Each entry loads all pairs of its file, and the merge below reads current
                    // and value as that entry's next pair.
                    entries[index] = new CacheIndex.IndexEntry(index, ContactIndexReader.readAll(ContactFile.fileFor(file, 24, 0)));

                    totalRecords += entries[index].count;
                    index++;
                }

                os.writeInt(totalRecords);

                // Write the entries of all files in ascending id order
                while (true) {
                    // The merge picks the entry with the smallest current id; the strict
                    // comparison makes ties go to the lowest file number. For example, files with
                    // ids [3, 7] and [5] write 3, 5, 7 in that order.
                    int minimumId = Integer.MAX_VALUE;
                    int entryIndex = 0;
                    for (int i = 0; i < entries.length; i++) {
                        int id = entries[i].current;
                        if (id < minimumId) {
                            minimumId = id;
                            entryIndex = i;
                        }
                    }

                    // An entry that has run out holds Integer.MAX_VALUE, so when every entry has
                    // run out, no id beats the start value and the loop ends.
                    if (minimumId == Integer.MAX_VALUE) break;

                    os.writeInt(minimumId);
                    // The file number goes into the top 8 bits and is OR'd with the pair's value.
                    os.writeInt((entries[entryIndex].id << 24) | entries[entryIndex].value);

                    CacheIndex.IndexEntry entry = entries[entryIndex];
                    entry.position++;

                    // Pairs are stored flat as id, value, id, value, so position 2 reads pairs[4]
                    // and pairs[5].
                    boolean moved = entry.position < entry.count;
                    entry.current = moved ? entry.pairs[entry.position << 1] : Integer.MAX_VALUE;
                    entry.value = moved ? entry.pairs[(entry.position << 1) + 1] : 0;
                }

                os.close();
            }
            catch (Exception e) {
                if (os != null)
                    try { os.close(); }
                    catch (IOException e1) {}

                indexFile = new File(folder +"/L000000.dat");
                indexFile.delete();
            }
        }

        if (StartupTimings.Registry.points.get("CID lookupIndex") != null) StartupTimings.Registry.points.remove("CID lookupIndex");
    }
}

/*
 * Keeps a binary index file, data/lid_index.txt, that maps listing ids to the database files
 * holding them, plus its in-memory copy as names and ListingRef entries. load parses the file and
 * calls rebuildIndex when it is missing. rebuildIndex reads each data file's ids, turns each into
 * a listing id through that database's records, and merges the per-file lists by repeatedly taking
 * the smallest current id. getDatabaseName binary-searches entries, which relies on them being
 * sorted by listing id. load and rebuildIndex both replace the shared names and entries lists.
 */
package app.core;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public final class ListingIndex {
    private File dataDir;
    private ArrayList<ListingRef> entries;
    ArrayList<String> names;

    /**
     * Walks one file's resolved listing ids during the merge; currentId is -1 once no ids remain.
     */
    final class FileCursor {
        int currentId;
        int currentPacked;
        private ListingIndex owner = ListingIndex.this;
        int position = 0;
        int fileIndex;
        int[] ids;
        int count;

        public FileCursor(int fileIndex, int[] ids) {
            this.fileIndex = fileIndex;
            this.ids = ids;
            this.count = ids.length;
            // The merge reads currentId before advancing, so it starts at the first resolved id;
            // unresolved ids (-1) are skipped, and -1 marks a cursor with no ids left.
            while (this.position < this.count && ids[this.position] < 0) this.position++;
            this.currentId = this.position < this.count ? ids[this.position] : -1;
            // The database index goes in the top 8 bits and only the low 24 bits of the id are
            // kept; e.g. file 2 with id 0x123 packs to 0x02000123.
            this.currentPacked = this.position < this.count ? fileIndex << 24 | this.currentId & 0xffffff : 0;
        }
    }

    /**
     * Pairs an index into names with a listing id.
     */
    public final class ListingRef {
        private ListingIndex owner = ListingIndex.this;
        int databaseIndex;
        int listingId;

        public ListingRef(int databaseIndex, int listingId) {
            this.databaseIndex = databaseIndex;
            this.listingId = listingId;
        }

        public final String toString() {
            return "DB=" + ((String) this.owner.names.get(this.databaseIndex)) + ", listingID=" + this.listingId;
        }
    }

    /**
     * Loads when entries are null or empty, so an empty index is loaded again on every call.
     */
    private ArrayList getEntries(Context context) {
        if (this.entries == null || this.entries.size() <= 0) {
            load(context);
        }
        return this.entries;
    }

    private void load(Context context) {
        this.dataDir = new File(context.getFilesDir().getAbsolutePath() + "/data");
        File indexFile = new File(this.dataDir + "/lid_index.txt");
        this.entries = new ArrayList<>();
        this.names = new ArrayList<>();
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(indexFile, "r");
            // Header: version, name count, name size, entry size, reserved
            short version = file.readShort();
            // The header is five shorts, so the name table starts 10 bytes in.
            short nameCount = file.readShort();
            short nameSize = file.readShort();
            short entrySize = file.readShort();
            file.readShort();
            int namesStart = (int) file.getFilePointer();
            // Any other version leaves names and entries empty, which makes the next getEntries
            // call try to load again.
            if (version != 1) {
                Logger2.error("Favorites", "Incompatible version!");
                return;
            }
            for (int i = 0; i < nameCount; i++) {
                // Name slot i starts at namesStart + nameSize * i; e.g. with nameSize 12, slot 2
                // starts at byte 34. After the loop the file pointer sits at the end of the table,
                // where the entry count is stored.
                file.seek(nameSize * i + namesStart);
                byte[] bytes = new byte[nameSize];
                file.read(bytes);
                // trim strips the zero padding that rebuildIndex writes after each name.
                this.names.add(i, new String(bytes).trim());
            }
            int entryCount = file.readInt();
            // Stops early when fewer than entrySize bytes remain, so a truncated file yields only
            // the entries it fully holds.
            for (int i = 0; i < entryCount && file.getFilePointer() + entrySize <= file.length(); i++) {
                // Upper 8 bits hold the database index, lower 24 bits the listing id
                int packed = file.readInt();
                // The unsigned shift keeps the index non-negative; e.g. 0x02000123 gives database
                // 2 and listing 291.
                int databaseIndex = packed >>> 24;
                this.entries.add(new ListingRef(databaseIndex, packed & 0xffffff));
            }
            return;
        } catch (FileNotFoundException e) {
            e.getMessage();
            // A missing index is rebuilt, and rebuildIndex fills names and entries itself.
            rebuildIndex((Context) context);
            return;
        } catch (IOException e) {
            Logger2.warn("Favorites", "IOException: " + e.getMessage());
            return;
        } finally {
            // Runs on every exit, including the early return for a wrong version.
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public final ArrayList<ListingRef> rebuildIndex(Context context) {
        this.entries = new ArrayList<>();
        this.names = new ArrayList<>();
        this.dataDir = new File(context.getFilesDir().getAbsolutePath() + "/data");
        File indexFile = new File(this.dataDir + "/lid_index.txt");
        // The old index is deleted first; if no data files are found, the method returns null and
        // leaves no index file and empty lists.
        indexFile.delete();
        DirectoryFilter filter = new DirectoryFilter(this);
        File[] files = this.dataDir.listFiles(filter);
        if (files != null && files.length != 0) {
            int length = files.length;
            DataOutputStream stream = null;
            try {
                FileCursor[] cursors = new FileCursor[length];
                stream = new DataOutputStream(new FileOutputStream(indexFile));
                // Each name slot is 12 bytes, or as long as the longest name.
                int nameSize = 12;
                for (File dataFile : files) {
                    nameSize = Math.max(nameSize, dataFile.getName().length());
                }
                // Header fields match what load reads: version 1, name count, name size, 4-byte
                // entries, and a reserved zero.
                stream.writeShort(1);
                stream.writeShort(length);
                stream.writeShort(nameSize);
                stream.writeShort(4);
                stream.writeShort(0);
                int total = 0;
                int fileIndex = 0;
                for (File dataFile : files) {
                    String name = dataFile.getName();
                    // A name's position equals its fileIndex, which becomes the top byte of its
                    // packed entries.
                    this.names.add(fileIndex, name);
                    int nameLength = name.length();
                    // writeBytes keeps only the low byte of each char.
                    stream.writeBytes(name);
                    // Pad each name to nameSize bytes
                    for (; nameLength < nameSize; nameLength++) {
                        stream.writeByte(0);
                    }
                    // A null result from readAll is treated as a file with no ids.
                    int[] ids = ContactIndexReader.readAll(ContactFile.fileFor(dataFile, 29, 0));
                    if (ids == null) {
                        ids = new int[0];
                    }
                    int[] listingIds = new int[ids.length];
                    // The shared cache creates its store on first use here and clears its current
                    // database when doing so.
                    DatabaseCache manager = DatabaseCache.getInstance3();
                    if (manager.store == null) {
                        manager.currentDb = null;
                        manager.store = new ContactDatabase(manager.appContext);
                    }
                    ContactFile database = manager.store.getDatabase(name);
                    database.open(context);
                    for (int i = 0; i < ids.length; i++) {
                        int id = ids[i];
                        LookupResult record = new LookupResult();
                        int listingId;
                        // Negative ids stay -1; otherwise the listing id is the record's mode
                        // field, or -1 when readRecord finds nothing.
                        if (id >= 0) {
                            LookupResult found = database.readRecord(id, record);
                            listingId = found != null ? found.mode : -1;
                        } else {
                            listingId = -1;
                        }
                        listingIds[i] = listingId;
                    }
                    // Each database is closed before the next file's database is opened.
                    database.close(context);
                    cursors[fileIndex] = new FileCursor(fileIndex, listingIds);
                    total += cursors[fileIndex].count;
                    fileIndex++;
                }
                // The entry count goes before the entries, where load expects it.
                stream.writeInt(total);
                // Repeatedly take the cursor with the smallest current id
                int chosen = 0;
                while (true) {
                    int smallest = Integer.MAX_VALUE;
                    for (int i = 0; i < length; i++) {
                        int current;
                        // Only ids of zero or more compete, and the strict comparison gives ties
                        // to the lower cursor; e.g. current ids 7, 3, 3 choose cursor 1.
                        if ((current = cursors[i].currentId) >= 0 && current < smallest) {
                            smallest = current;
                            chosen = i;
                        }
                    }
                    // Integer.MAX_VALUE means every cursor has run out of ids.
                    if (smallest == Integer.MAX_VALUE || smallest == -1) {
                        break;
                    }
                    stream.writeInt(cursors[chosen].currentPacked);
                    // Entries are added in the same order they are written, so the in-memory list
                    // matches the file.
                    this.entries.add(new ListingRef(chosen, smallest));
                    FileCursor cursor = cursors[chosen];
                    // Moves past the consumed id and any following unresolved ids, as the
                    // FileCursor constructor does.
                    cursor.position++;
                    while (cursor.position < cursor.count && cursor.ids[cursor.position] < 0) cursor.position++;
                    boolean more = cursor.position < cursor.count;
                    cursor.currentId = more ? cursor.ids[cursor.position] : -1;
                    cursor.currentPacked = more ? cursor.fileIndex << 24 | cursor.currentId & 0xffffff : 0;
                }
            } catch (Exception e) {
                e.getMessage();
                // On any failure the partial index file is deleted and entries are emptied, though
                // names may still hold names added before the failure.
                new File(this.dataDir + "/lid_index.txt").delete();
                this.entries.clear();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            }
            // Returns the live entries list itself.
            return this.entries;
        }
        return null;
    }

    public final String getDatabaseName(Context request, int listingId) {
        return getDatabaseName(request, listingId, null);
    }

    public final String getDatabaseName(Context context, int listingId, String preferred) {
        // Reloads when either list is null, or when both are empty.
        if (this.names == null || this.entries == null || this.names.size() <= 0 && this.entries.size() <= 0) {
            load(context);
        }
        ArrayList list = findDatabaseIndexes(context, listingId);
        String result = null;
        // Every collected index except the last is checked against the preferred name; a match
        // returns the preferred name. The last index is covered by the fallback below, which
        // yields the same name when it matches.
        for (int i = 0; i < list.size() - 1; i++) {
            int databaseIndex = (Integer) list.get(i);
            if ((databaseIndex >= 0 && databaseIndex <= this.names.size() ? (String) this.names.get(databaseIndex) : null).equals(preferred)) {
                result = preferred;
            }
        }
        // With no preferred match, the name at the last collected index is used; e.g. indexes [2,
        // 0, 5] give names[5].
        if (result == null && list.size() > 0) {
            int databaseIndex = (Integer) list.get(list.size() - 1);
            if (databaseIndex >= 0 && databaseIndex <= this.names.size()) {
                result = this.names.get(databaseIndex);
            } else {
                result = null;
            }
        }
        return result;
    }

    /**
     * Binary search over entries, which must be sorted by listing id; each hit also collects the
     * run of equal ids just before and after it.
     */
    private ArrayList findDatabaseIndexes(Context context, int listingId) {
        ArrayList databaseIndexes = new ArrayList<>();
        int min = 0;
        // getEntries may load the index first; with no entries max is -1 and the loop does not
        // run.
        int max = getEntries(context).size() - 1;
        while (min <= max) {
            int number = (min + max) / 2;
            if (listingId == this.entries.get(number).listingId) {
                databaseIndexes.add(Integer.valueOf(this.entries.get(number).databaseIndex));
                int index = number - 1;
                while (index >= 0 && listingId == this.entries.get(index).listingId) {
                    databaseIndexes.add(Integer.valueOf(this.entries.get(index--).databaseIndex));
                }
                int next = number + 1;
                while (next < this.entries.size() && listingId == this.entries.get(next).listingId) {
                    databaseIndexes.add(Integer.valueOf(this.entries.get(next++).databaseIndex));
                }
            }
            if (listingId < this.entries.get(number).listingId) {
                max = number - 1;
                continue;
            }
            min = number + 1;
        }
        return databaseIndexes;
    }
}

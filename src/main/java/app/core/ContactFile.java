/*
 * Reads a packed, read-only contact database kept as a folder of numbered .dat files, and turns
 * its records into ContactHolder objects. The constructor reads the header file and accepts only a
 * format count of exactly 1, throwing ContactsDbException otherwise. open() then builds the record
 * store and the blob readers, and buildContact or the read* methods decode one record by looking
 * up its keys in those readers. open and close are reference counted through openCount, so only
 * the first open loads files and only the last close releases state. openContact is a static path
 * that decodes a reduced contact straight from a folder without an open instance.
 */
package app.core;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.TimeZone;

public final class ContactFile {

    /**
     * Thrown by the constructor when the header's format count is not exactly 1; updateHint
     * carries dbLabel so a caller can tell which database needs updating.
     */
    public static final class ContactsDbException extends IOException {
        public String updateHint;

        ContactsDbException(String message, String hint) {
            super(message);
            this.updateHint = hint;
        }
    }

    /**
     * recordStore and the IndexReader fields below are created by open(), so a reader method
     * called before open() finds them null.
     */
    public RecordStore recordStore;
    public IndexReader nameBlobsAlt;
    public IndexReader emailBlobsAlt;
    public IndexReader addressBlobsAlt;
    public IndexReader thumbBlobs;
    public TagRecordParser listIndex;
    public LookupTableFile lookupIndex;
    public AdRotationQueue searchIndex;
    public YellowPagesDatabase photoStore;
    public File dbDir;
    public File indexSource;
    /**
     * Set from the header's flags field; despite the name it is used as the record count, bounding
     * readRecord, buildContact, findRecordId probes and the identity array.
     */
    public int dbVersion;
    public String dbName;
    public String dbLabel;
    public int[] recordKeys;
    public DatabaseFileReader dbHeader;
    /**
     * String case table passed to every reader this class creates; built once in the constructor
     * and not cleared by close, so it survives open/close cycles.
     */
    public CString.CaseTable fileSource;
    int[] sortKeyOrder;
    int[] groupOrderPositions;
    int[] phoneOrderPositions;
    int[] titleIds;
    int[] nameOrderPositions;
    int[] pairIds;
    int[] sortKeyOrderPositions;
    int[] extraIds;
    int[] groupOrder;
    int[] phoneOrder;
    int[] nameOrder;
    private IndexReader phoneBlobs;
    private int[] sortedIds;
    private int[] identityIds;
    private HeaderReader headerReader;
    private IndexReader nameBlobs;
    private IndexReader addressBlobs;
    private IndexReader emailBlobs;
    private IndexReader photoBlobs;
    private IndexReader websiteBlobs;
    private IndexReader notesBlobs;
    private IndexReader avatarBlobs;
    private IndexReader middleBlobs;
    /**
     * Whole int table from file 0x31. Each entry's bits above bit 6 form the high part of a phone
     * key, and its low 6 bits select a phone label blob.
     */
    private int[] phoneHeader;
    private CityStateZipReader groupTable;
    private TitleTable titleTable;
    private CStringIndex extraTable;
    private ChunkIndex sortTable;
    private SmartReplacer thumbnails;

    /**
     * Set after one failed thumbnail load so readThumbnail stops retrying; close resets it.
     */
    boolean thumbnailsFailed = false;
    /**
     * Number of open() calls not yet matched by close().
     */
    private int openCount = 0;

    public ContactFile(Context context, File location) throws IOException {
        // The case table comes from files of type 0x04 and 0x06 with id 0, that is 0400.dat and
        // 0600.dat, and must exist before any other reader because each one takes it.
        File idTable = fileFor(location, 0x04, 0);
        File keyTable = fileFor(location, 0x06, 0);
        fileSource = new CString.CaseTable(idTable, keyTable);
        dbDir = location;
        indexSource = location;

        File header = fileFor(location, 0x01, 0);
        dbHeader = new DatabaseFileReader(header, fileSource);

        // An exception while reading the two header strings leaves both names as "Unknown" instead
        // of failing construction.
        try {
            dbName = dbHeader.url;
            dbLabel = dbHeader.minVersion;
        } catch (Exception e) {
            dbName = "Unknown";
            dbLabel = "Unknown";
        }

        // Only a format count of exactly 1 passes: 0 or less asks for a newer database, above 1
        // asks for a newer app. Both messages carry the count in hex, e.g. count 2 gives "DB
        // Version: 2  Max Version: 1".
        if (dbHeader.count <= 0) {
            context.getResources();
            String version = String.format("DB Version: %s  Min Version: %s", Integer.toHexString(dbHeader.count), Integer.toHexString(1));
            context.getResources();
            String message = String.format("Please update your %s database.\n" + version, dbLabel);
            String hint = dbLabel;
            throw new ContactsDbException(message, hint);
        } else if (dbHeader.count > 1) {
            context.getResources();
            String version = String.format("DB Version: %s  Max Version: %s", Integer.toHexString(dbHeader.count), Integer.toHexString(1));
            context.getResources();
            String message = "Please update Smartlist.\n" + version;
            String hint = dbLabel;
            throw new ContactsDbException(message, hint);
        }
        // Reached only when the check passed; the record count read here sizes the identity array
        // and bounds every record lookup.
        dbVersion = dbHeader.flags;
    }

    /**
     * Reference counted: only the first call loads files and returns true; a nested call just
     * raises openCount and returns false, so each call needs a matching close().
     */
    public final boolean open(Context context) throws IOException {
        if (this.openCount > 0) {
            this.openCount++;
            return false;
        }

        // Every file below is resolved through fileFor, e.g. type 0x21 id 0 becomes
        // dbDir/2100.dat. A constructor that throws IOException aborts open before openCount is
        // raised, so no close is owed for that call.
        this.recordStore = new RecordStore(this.dbDir);

        // Open lookup tables
        this.nameBlobsAlt = new IndexReader(fileFor(this.dbDir, 0x21, 0), fileSource);
        this.emailBlobsAlt = new IndexReader(fileFor(this.dbDir, 0x22, 0), fileSource);
        this.addressBlobsAlt = new IndexReader(fileFor(this.dbDir, 0x23, 0), fileSource);
        this.thumbBlobs = new IndexReader(fileFor(this.dbDir, 0x24, 0), fileSource);

        this.addressBlobs = new IndexReader(fileFor(this.dbDir, 0x42, 0), fileSource);
        this.emailBlobs = new IndexReader(fileFor(this.dbDir, 0x41, 0), fileSource);
        this.middleBlobs = new IndexReader(fileFor(this.dbDir, 0x46, 0), fileSource);
        this.avatarBlobs = new IndexReader(fileFor(this.dbDir, 0x43, 0), fileSource);
        this.nameBlobs = new IndexReader(fileFor(this.dbDir, 0x32, 0), fileSource);
        this.photoBlobs = new IndexReader(fileFor(this.dbDir, 0x34, 0), fileSource);
        this.websiteBlobs = new IndexReader(fileFor(this.dbDir, 0x35, 0), fileSource);
        this.notesBlobs = new IndexReader(fileFor(this.dbDir, 0x25, 0), fileSource);
        this.phoneBlobs = new IndexReader(fileFor(this.dbDir, 0x33, 0), fileSource);
        // Loaded as a whole int array rather than a reader; buildContact and getRecordKey index it
        // directly with tableA entries.
        this.phoneHeader = ContactIndexReader.readAll(fileFor(this.dbDir, 0x31, 0));

        // Open indexes
        this.listIndex = new TagRecordParser(fileFor(this.dbDir, 0x07, 0), this.fileSource);
        this.lookupIndex = new LookupTableFile(fileFor(this.dbDir, 0x08, 0), this.fileSource);

        this.searchIndex = new AdRotationQueue(context, fileFor(this.dbDir, 0x54, 0), fileFor(this.dbDir, 0x55, 0), fileFor(this.dbDir, 0x56, 0), this.fileSource, dbName, "Main");

        // photoStore is built only when the header's enabled flag is false; otherwise it stays
        // null.
        if (!dbHeader.enabled) {
            this.photoStore = new YellowPagesDatabase(fileFor(this.dbDir, 0x52, 0), fileFor(this.dbDir, 0x53, 0), this.fileSource);
        }

        // Identity permutation 0..dbVersion-1, e.g. dbVersion 4 gives {0,1,2,3}; getIdentityIds
        // rebuilds it if close cleared it.
        this.identityIds = new int[dbVersion];
        for (int i = 0; i < dbVersion; i++) {
            this.identityIds[i] = i;
        }

        this.groupTable = new CityStateZipReader(fileFor(this.dbDir, 0x44, 0), fileFor(this.dbDir, 0x45, 0), this.fileSource);
        this.titleTable = new TitleTable(fileFor(this.dbDir, 0x03, 0), this.fileSource);

        // The 0x09 and 0x0a tables are optional: when their file is absent the field stays null
        // and buildContact skips the fields they supply.
        File extraIndex = fileFor(this.dbDir, 0x09, 0);
        if (extraIndex.exists()) {
            this.extraTable = new CStringIndex(extraIndex, this.fileSource);
        }

        File sortIndex = fileFor(this.dbDir, 0x0a, 0);
        if (sortIndex.exists()) {
            this.sortTable = new ChunkIndex(sortIndex, this.fileSource);
        }

        // Counted only after every required reader opened without throwing.
        this.openCount++;
        return true;
    }

    /**
     * Only the close that balances the first open releases state; earlier calls return false.
     * searchIndex.save must run before the field is nulled, since after that this class holds no
     * reference to it.
     */
    public final boolean close(Context context) {
        this.openCount--;
        if (openCount > 0) return false;

        if (searchIndex != null) {
            searchIndex.save(context);
            searchIndex = null;
        }

        photoStore = null;
        headerReader = null;
        sortedIds = null;
        listIndex = null;
        lookupIndex = null;
        thumbnails = null;
        // Clearing the failure flag lets the next open cycle retry loading thumbnails.
        thumbnailsFailed = false;
        nameOrder = null;
        nameOrderPositions = null;
        phoneOrder = null;
        groupOrder = null;
        groupOrderPositions = null;
        sortKeyOrder = null;
        titleIds = null;
        phoneOrderPositions = null;
        sortKeyOrderPositions = null;
        identityIds = null;
        pairIds = null;
        groupTable = null;
        titleTable = null;
        extraIds = null;
        recordKeys = null;

        return true;
    }

    /**
     * Maps a raw id, as stored in a record's mode field, back to its record index. sortedIds from
     * file 0x1d lists record indices ordered by raw id and is loaded once and cached; each probe
     * reads that record through readRecord, so a search costs about log2(n) record reads. Returns
     * -1 when the table is missing, empty or holds no match.
     */
    public final int findRecordId(int targetRawId) {
        if (sortedIds == null) {
            sortedIds = ContactIndexReader.readAll(fileFor(dbDir, 0x1d, 0));
        }
        if (sortedIds == null) {
            return -1;
        }

        int length = sortedIds.length;
        if (length > 0) {
            // Binary search over the ids, which are ordered by their raw id
            int left = 0, right = length - 1, cmp = -1;
            int id = -1;
            do {
                // Midpoint without int overflow. With length 7 the first probe is 3; if that
                // record's raw id is below the target, left becomes 4 and the next probe is 5.
                int idx = ((right - left) / 2) + left;
                if (left > right) break;
                id = sortedIds[idx];
                if (id >= 0) {
                    LookupResult dirty = this.readRecord(id, new LookupResult());

                    if (dirty != null) {
                        int rawId = dirty != null ? dirty.mode : -1;
                        cmp = rawId - targetRawId;
                    }
                }

                if (cmp == 0) break;
                // A raw id below the target moves the search right; one above it moves left,
                // stopping once idx reaches 0 so right never goes negative.
                if (cmp <= 0) {
                    left = idx + 1;
                    continue;
                }
                if (idx <= 0) break;
                right = idx - 1;
            } while (true);

            if (cmp == 0) {
                return id;
            }
            return -1;
        }
        return -1;
    }

    /**
     * Indices outside 0..dbVersion-1 and IOExceptions from the record store both give null, so
     * callers need only a null check.
     */
    public final LookupResult readRecord(int index, LookupResult dirtyList) {
        if (index < 0 || index >= dbVersion) {
            return null;
        }
        try {
            return recordStore.readRecord(index, dirtyList);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Lazily rebuilt after close nulls it. Callers receive the field itself, not a copy, so
     * writing into the array changes it for every later caller.
     */
    protected final int[] getIdentityIds() {
        if (this.identityIds == null) {
            this.identityIds = new int[dbVersion];
            for (int i = 0; i < dbVersion; i++) {
                this.identityIds[i] = i;
            }
        }
        return this.identityIds;
    }

    /**
     * Created on first call from file 0x51 and cached until close clears it.
     */
    protected final HeaderReader getHeader() {
        if (headerReader == null) {
            headerReader = new HeaderReader(fileFor(dbDir, 0x51, 0));
        }
        return headerReader;
    }

    public final CString readName(LookupResult packed) {
        IndexReader reader = this.nameBlobsAlt;
        // Every blob reader here follows this pattern. A missing entry yields an empty CString
        // (length 0 over a one-byte array). A hit wraps reader.data as filled by the lookup just
        // made, so the lookup must come first.
        if (reader.lookup(packed.window) == null) {
            return new CString(reader.options, new byte[1], 0, 0, (short) 0);
        } else {
            return new CString(reader.options, reader.data, 0, reader.data.length, (short) 0);
        }
    }

    /**
     * Reads from the same 0x22 reader that buildContact also uses for areaCode, keyed here by last
     * rather than count8.
     */
    public final CString readEmail(LookupResult item) {
        IndexReader options1 = emailBlobsAlt;
        if (options1.lookup(item.last) == null) {
            return new CString(options1.options, new byte[1], 0, 0, (short) 0);
        } else {
            return new CString(options1.options, options1.data, 0, options1.data.length, (short) 0);
        }
    }

    public final CString readAddress(LookupResult packed) {
        IndexReader reader = this.addressBlobsAlt;
        if (reader.lookup(packed.bits) == null) {
            return new CString(reader.options, new byte[1], 0, 0, (short) 0);
        } else {
            return new CString(reader.options, reader.data, 0, reader.data.length, (short) 0);
        }
    }

    public final CString readBirthday(LookupResult item) {
        IndexReader reader = this.thumbBlobs;
        if (reader.lookup(item.code) == null) {
            return new CString(reader.options, new byte[1], 0, 0, (short) 0);
        } else {
            return new CString(reader.options, reader.data, 0, reader.data.length, (short) 0);
        }
    }

    /**
     * readPhoto, readAvatar, readNotes and readGroup read from emailBlobs, addressBlobs,
     * avatarBlobs and middleBlobs, keyed by count3, count4, count5 and count7 in that order.
     */
    public final CString readPhoto(LookupResult result) {
        IndexReader reader = this.emailBlobs;
        if (reader.lookup(result.count3) == null) {
            return new CString(reader.options, new byte[1], 0, 0, (short) 0);
        } else {
            return new CString(reader.options, reader.data, 0, reader.data.length, (short) 0);
        }
    }

    public final CString readAvatar(LookupResult result) {
        IndexReader reader = this.addressBlobs;
        if (reader.lookup(result.count4) == null) {
            return new CString(reader.options, new byte[1], 0, 0, (short) 0);
        } else {
            return new CString(reader.options, reader.data, 0, reader.data.length, (short) 0);
        }
    }

    public final CString readNotes(LookupResult result) {
        IndexReader reader = this.avatarBlobs;
        if (reader.lookup(result.count5) == null) {
            return new CString(reader.options, new byte[1], 0, 0, (short) 0);
        } else {
            return new CString(reader.options, reader.data, 0, reader.data.length, (short) 0);
        }
    }

    protected final CString readGroup(LookupResult result) {
        IndexReader reader = this.middleBlobs;
        if (reader.lookup(result.count7) == null) {
            return new CString(reader.options, new byte[1], 0, 0, (short) 0);
        } else {
            return new CString(reader.options, reader.data, 0, reader.data.length, (short) 0);
        }
    }

    /**
     * Requires open() to have run, since it uses recordStore and the blob readers. Decodes every
     * field of one record into a new ContactHolder; ids at or above dbVersion, read failures and
     * null records give null.
     */
    public final ContactHolder buildContact(int id) {
        if (id >= this.dbVersion) {
            return null;
        }

        LookupResult dirty;
        try {
            dirty = recordStore.readRecord(id, null);
        } catch (IOException e) {
            return null;
        }

        if (dirty == null) {
            return null;
        }

        ContactHolder result = new ContactHolder();
        result.name = this.dbName;
        result.alias = this.dbLabel;

        result.regionId = id;
        result.sourceId = dirty.mode;

        result.details = this.readName(dirty);
        result.title = this.readEmail(dirty);
        result.lastName = this.readAddress(dirty);
        result.phoneNumber = this.readBirthday(dirty);

        // areaCode is resolved inline with the same 0x22 reader as readEmail, but keyed by count8.
        IndexReader reader = emailBlobsAlt;
        CString areaCode = reader.lookup(dirty.count8) == null
                ? new CString(reader.options, new byte[1], 0, 0, (short) 0)
                : new CString(reader.options, reader.data, 0, reader.data.length, (short) 0);

        result.areaCode = areaCode;
        result.prefixTitle = this.readPhoto(dirty);
        result.suffix = this.readAvatar(dirty);
        result.middleName = this.readGroup(dirty);
        result.extraNumber = this.readNotes(dirty);

        CString extra = null;
        // County text from the group table is preferred; when it is null or empty and a header
        // exists, the header's title becomes the country.
        if (this.groupTable != null) {
            CityStateZipReader.Record contact = this.groupTable.getRecord(dirty.count1);
            extra = contact.countyData;
        }
        if (this.dbHeader != null && (extra == null || extra.toString().isEmpty())) {
            extra = new CString(this.fileSource, this.dbHeader.title);
        } else if (extra == null) {
            new CString(this.fileSource, "US");
        }
        result.country = extra;
        result.countryCode = dbHeader.schemaVersion;

        // Each record has two phone slots. For each, the key comes from getRecordKey, the label
        // from phoneHeader then the phone blobs, the note from nameBlobs through tableE, and
        // typeIds records whether the key appears in the sort key table.
        for (int i = 0; i < 2; i++) {
            result.phoneNumbers[i] = this.getRecordKey(dirty, i);

            CString phoneByte;
            CString noteByte;
            // An out-of-range slot or header index is logged and yields an empty label rather than
            // throwing.
            if (i >= dirty.tableA.length) {
                Logger2.error("ContactsDB", "Error: phone index = " + i + ", out of bounds: packed.phoneHeaderOffset.length = " + dirty.tableA.length);
                phoneByte = new CString(this.fileSource, new byte[1], 0, 0, (short) 0);
            } else {
                int index = dirty.tableA[i];
                if (phoneHeader == null || index >= phoneHeader.length) {
                    Logger2.error("ContactsDB", "Error: index = " + index + ", out of bounds: _phoneHeader.length = " + (phoneHeader == null ? "null" : phoneHeader.length));
                    phoneByte = new CString(this.fileSource, new byte[1], 0, 0, (short) 0);
                } else {
                    int header;
                    // A header entry of 0 means no label; otherwise its low 6 bits are the blob
                    // key, e.g. 0x1C5 looks up key 5.
                    if ((header = phoneHeader[index]) == 0) {
                        phoneByte = new CString(this.fileSource, new byte[1], 0, 0, (short) 0);
                    } else {
                        IndexReader reader1 = this.phoneBlobs;
                        if (reader1.lookup(header & 0x3f) == null) {
                            phoneByte = new CString(reader1.options, new byte[1], 0, 0, (short) 0);
                        } else {
                            phoneByte = new CString(reader1.options, reader1.data, 0, reader1.data.length, (short) 0);
                        }
                    }
                }
            }
            result.labels[i] = phoneByte;

            IndexReader reader1 = this.nameBlobs;
            if (reader1.lookup(dirty.tableE[i]) == null) {
                noteByte = new CString(reader1.options, new byte[1], 0, 0, (short) 0);
            } else {
                noteByte = new CString(reader1.options, reader1.data, 0, reader1.data.length, (short) 0);
            }
            result.notes[i] = noteByte;

            // loadSortKeys caches after its first call. Arrays.binarySearch gives a correct answer
            // only if that table is in ascending order; the long key is narrowed to int first, so
            // a missing key of -1 is searched like any other value.
            int[] keyList = this.loadSortKeys();
            boolean contains = Arrays.binarySearch(keyList, (int) result.phoneNumbers[i]) >= 0;
            result.typeIds[i] = contains ? 1 : 0;
        }

        reader = this.photoBlobs;
        CString emailByte = reader.lookup(dirty.count13) == null
                ? new CString(reader.options, new byte[1], 0, 0, (short) 0)
                : new CString(reader.options, reader.data, 0, reader.data.length, (short) 0);
        result.email = emailByte;

        reader = this.websiteBlobs;
        CString webByte = reader.lookup(dirty.count6) == null
                ? new CString(reader.options, new byte[1], 0, 0, (short) 0)
                : new CString(reader.options, reader.data, 0, reader.data.length, (short) 0);
        result.website = webByte;

        result.flags = dirty.flagByte;
        // The group record supplies cityData, stateData, zipData and lonData for the four phone
        // fields; a null record leaves them unset.
        int groupIndex = dirty.count1;
        if (this.groupTable != null) {
            CityStateZipReader.Record record = this.groupTable.getRecord(groupIndex);
            if (record != null) {
                result.homePhone = record.cityData;
                result.workPhone = record.stateData;
                result.fax = record.zipData;
                result.mobile = record.lonData;
            }
        }

        // Only the low byte of count11 indexes the title table. An index past its buckets is
        // logged to Firebase Crashlytics with the database name and version, and an empty
        // TitleEntry is used so the contact still builds.
        int titleIndex = dirty.count11 & 0xFF;
        if (this.titleTable != null) {
            TitleTable table = this.titleTable;
            TitleTable.TitleEntry entry;
            if (titleIndex >= table.buckets.length) {
                String message = String.format("Exception: Requested bad title index. index:%d size:%d. Database: %s Version: %d", titleIndex, table.buckets.length, DatabaseCache.getInstance3().getDbName(), DatabaseCache.getInstance3().getDbVersion());
                FirebaseCrashlytics.getInstance().log(message);
                entry = new TitleTable.TitleEntry();
            } else {
                entry = table.buckets[titleIndex];
            }
            result.firstName = entry.value;
            result.phoneLabel = entry.name;
            result.formatStyle = entry.length;
        }

        // The extra table is indexed by the low byte of extraCode; an index out of range leaves
        // secondaryPhone unset.
        if (this.extraTable != null) {
            int extraIndex = dirty.extraCode & 0xFF;
            if (extraIndex < this.extraTable.records.length) {
                result.secondaryPhone = this.extraTable.records[extraIndex].value;
            }
        }

        // Fills all 16 media slots, reusing any IndexRef already present: index comes from tableD
        // through readPhoneIndex (-1 when out of range), and entry from the sort table by the low
        // byte of tableC, falling back to an empty IndexEntry. The slots are then sorted by
        // ContactOrderComparator, which is given this instance.
        if (this.sortTable != null) {
            for (int i = 0; i < 16; i++) {
                if (result.mediaItems[i] == null) {
                    result.mediaItems[i] = new ChunkIndex.IndexRef();
                }
                result.mediaItems[i].index = this.readPhoneIndex(dirty, i);

                int i2 = dirty.tableC[i] & 0xFF;
                ChunkIndex.IndexEntry entry;
                ChunkIndex table = this.sortTable;
                if (i2 >= table.entries.length) {
                    entry = new ChunkIndex.IndexEntry();
                } else {
                    entry = table.entries[i2];
                }
                result.mediaItems[i].entry = entry;
            }

            Arrays.sort(result.mediaItems, new ContactOrderComparator(this));
        }

        reader = this.notesBlobs;
        CString notesByte = reader.lookup(dirty.count12) == null
                ? new CString(reader.options, new byte[1], 0, 0, (short) 0)
                : new CString(reader.options, reader.data, 0, reader.data.length, (short) 0);
        result.address = notesByte;

        // Copies exactly categoryIds.length ints, so dirty.table must be at least that long or
        // arraycopy throws.
        System.arraycopy(dirty.table, 0, result.categoryIds, 0, result.categoryIds.length);
        // Narrowed to a byte, e.g. 300 becomes 44.
        result.version = (byte) dirty.count9;

        return result;
    }

    /**
     * Standalone decode that needs no open(): it builds its own case table and readers from
     * dbFolder and fills only the name-like fields, country, sourceId and the two phone slots. A
     * failed format check or an id past the record count returns null, and so does any exception,
     * through the outer catch.
     */
    public static ContactHolder openContact(File dbFolder, int id) {
        ContactHolder holder;

        try {
            File rawRecordsFile = fileFor(dbFolder, 0x04, 0);
            File rawIndexFile = fileFor(dbFolder, 0x06, 0);

            CString.CaseTable options = new CString.CaseTable(rawRecordsFile, rawIndexFile);
            CString infoByte;
            IndexReader reader;

            File headerFile = fileFor(dbFolder, 0x01, 0);
            DatabaseFileReader headerSummary = new DatabaseFileReader(headerFile, options);
            if (headerSummary.count <= 0 || headerSummary.count > 1) {
                return null;
            }

            // headerSummary.flags is the record count here, just as dbVersion is on the instance
            // path.
            if (id >= headerSummary.flags) {
                return null;
            }

            File primaryIndexFile = fileFor(dbFolder, 0x02, 0);
            ContactIndexReader primaryIndex = new ContactIndexReader(primaryIndexFile);

            // The primary index is closed right after its single get; a failure while closing is
            // ignored.
            int packedKey = primaryIndex.get(id);
            if (primaryIndex.file != null) {
                try {
                    primaryIndex.file.close();
                } catch (Exception ignored) {
                }
                primaryIndex.file = null;
            }

            // Low 16 bits: record offset, bits 16-25: record file, top 6 bits: flags
            int recordOffset = packedKey & 0xFFFF;
            byte someFlags = (byte) (packedKey >>> 26);

            // For example packedKey 0x0C050010 gives offset 16, record file 0205.dat and flags 3.
            File recordsFile = fileFor(dbFolder, 0x02, (packedKey >>> 16) & 0x3FF);
            IndexFileReader recordsReader = new IndexFileReader(recordsFile);

            // An offset past the file's record count throws, and the outer catch turns that into a
            // null result.
            if (recordOffset >= recordsReader.recordCount) {
                throw new IOException("Invalid record offset or group!");
            }

            LookupResult dirtyList = recordsReader.lookup(recordOffset, null);
            // The flags from the packed key are kept on the lookup result only; holder.flags is
            // not set on this path.
            dirtyList.flagByte = someFlags;
            holder = new ContactHolder();
            holder.regionId = id;

            // A key of 0 or less skips opening the blob file and gives an empty string; the same
            // rule applies to last, bits, code and count8 below.
            if (dirtyList.window > 0) {
                File nameBlobFile = fileFor(dbFolder, 0x21, 0);
                reader = new IndexReader(nameBlobFile, options);
                byte[] tempName = reader.lookup(dirtyList.window);
                if (tempName == null) {
                    infoByte = new CString(reader.options, new byte[1], 0, 0, (short) 0);
                } else {
                    infoByte = new CString(reader.options, reader.data, 0, reader.data.length, (short) 0);
                }
            } else {
                infoByte = new CString(options, new byte[1], 0, 0, (short) 0);
            }
            holder.details = infoByte;

            CString emailByte;
            if (dirtyList.last > 0) {
                File emailBlobFile = fileFor(dbFolder, 0x22, 0);
                reader = new IndexReader(emailBlobFile, options);
                byte[] emailBytes = reader.lookup(dirtyList.last);
                if (emailBytes == null) {
                    emailByte = new CString(reader.options, new byte[1], 0, 0, (short) 0);
                } else {
                    emailByte = new CString(reader.options, reader.data, 0, reader.data.length, (short) 0);
                }
            } else {
                emailByte = new CString(options, new byte[1], 0, 0, (short) 0);
            }
            holder.title = emailByte;

            CString addressByte;
            if (dirtyList.bits > 0) {
                File addressBlobFile = fileFor(dbFolder, 0x23, 0);
                reader = new IndexReader(addressBlobFile, options);
                byte[] addressBytes = reader.lookup(dirtyList.bits);
                if (addressBytes == null) {
                    addressByte = new CString(reader.options, new byte[1], 0, 0, (short) 0);
                } else {
                    addressByte = new CString(reader.options, reader.data, 0, reader.data.length, (short) 0);
                }
            } else {
                addressByte = new CString(options, new byte[1], 0, 0, (short) 0);
            }
            holder.lastName = addressByte;

            CString reminderByte;
            if (dirtyList.code > 0) {
                File reminderBlobFile = fileFor(dbFolder, 0x24, 0);
                reader = new IndexReader(reminderBlobFile, options);
                byte[] addressBytes = reader.lookup(dirtyList.code);
                if (addressBytes == null) {
                    reminderByte = new CString(reader.options, new byte[1], 0, 0, (short) 0);
                } else {
                    reminderByte = new CString(reader.options, reader.data, 0, reader.data.length, (short) 0);
                }
            } else {
                reminderByte = new CString(options, new byte[1], 0, 0, (short) 0);
            }
            holder.phoneNumber = reminderByte;

            CString notesByte;
            if (dirtyList.count8 > 0) {
                File extra2BlobFile = fileFor(dbFolder, 0x22, 0);
                reader = new IndexReader(extra2BlobFile, options);
                byte[] extraBytes = reader.lookup(dirtyList.count8);
                if (extraBytes == null) {
                    notesByte = new CString(reader.options, new byte[1], 0, 0, (short) 0);
                } else {
                    notesByte = new CString(reader.options, reader.data, 0, reader.data.length, (short) 0);
                }
            } else {
                notesByte = new CString(options, new byte[1], 0, 0, (short) 0);
            }
            holder.areaCode = notesByte;

            // Country comes straight from the header title here, without the group table that
            // buildContact consults.
            String dbUrl = headerSummary.title;
            holder.country = new CString(options, dbUrl);

            holder.sourceId = dirtyList.mode;

            // The header index reader is opened before the try so the finally can close it on
            // every exit from the loop.
            File headerIndexFile = fileFor(dbFolder, 0x31, 0);
            ContactIndexReader headerReader = new ContactIndexReader(headerIndexFile);
            try {

            File phoneBlobFile = fileFor(dbFolder, 0x33, 0);
            IndexReader phoneBlobReader = new IndexReader(phoneBlobFile, options);

            for (int i = 0; i < 2; i++) {
                int headerIndex = headerReader.get(dirtyList.tableA[i]);

                // A slot whose tableB entry is 0 or less is skipped, leaving its phoneNumbers and
                // labels entries at the holder's defaults. The key is built the same way as in
                // getRecordKey.
                if (dirtyList.tableB[i] > 0) {
                    holder.phoneNumbers[i] = ((long) (headerIndex >>> 6) << 14) | (dirtyList.tableB[i] & 0x3FFF);

                    CString labelData;
                    if (headerIndex == 0) {
                        labelData = new CString(options, new byte[1], 0, 0, (short) 0);
                    } else {
                        byte[] phoneBytes = phoneBlobReader.lookup(headerIndex & 0x3f);
                        if (phoneBytes == null) {
                            labelData = new CString(phoneBlobReader.options, new byte[1], 0, 0, (short) 0);
                        } else {
                            labelData = new CString(phoneBlobReader.options, phoneBlobReader.data, 0, phoneBlobReader.data.length, (short) 0);
                        }
                    }

                    holder.labels[i] = labelData;
                }
            }

            } finally {
            ContactIndexReader reader1 = headerReader;
            if (reader1.file != null) {
                try {
                    reader1.file.close();
                } catch (Exception ignored) {
                }
                reader1.file = null;
            }
            }
        } catch (Exception e) {
            holder = null;
        }

        return holder;
    }

    /**
     * Opens a fresh NameIndex on file 0x61 on every call, with no caching; an IOException yields
     * null.
     */
    public final NameIndex openSettings() {
        NameIndex options = null;
        try {
            options = new NameIndex(fileFor(dbDir, 0x61, 0), fileSource);
        } catch (IOException e) {
        }
        return options;
    }

    /**
     * Builds a phone key by shifting the phoneHeader entry's bits above bit 6 up to bit 14 and
     * OR-ing in the low 14 bits of tableB. E.g. header 0x1C0 and tableB 0x4005 give (7 << 14) | 5
     * = 114693. Returns -1 when the header table or record is missing, the slot's tableB is 0, or
     * an array index inside the computation is out of range.
     */
    public final long getRecordKey(LookupResult packed, int index) {
        if (phoneHeader == null || packed == null || packed.tableB[index] == 0) {
            return -1;
        }

        long fullId;

        try {
            fullId = ((long) (phoneHeader[packed.tableA[index]] >>> 6)) << 14;
            fullId |= packed.tableB[index] & 0x3FFF;
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger2.error("Search", "Error: " + e.toString());
            return -1;
        }

        return fullId;
    }

    /**
     * Returns the slot's tableD entry, or -1, with a log line, when index is past the end of
     * tableD.
     */
    private static int readPhoneIndex(LookupResult packed, int index) {
        int typeId;
        try {
            typeId = packed.tableD[index];
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger2.error("Search", "Error: " + e.toString());
            return -1;
        }
        return typeId;
    }

    @Override
    public final String toString() {
        // For example label "A", revision 3 and installed version 5 give "A_3_v5".
        return dbLabel + "_" + dbHeader.revision + "_v" + dbHeader.installedVersion;
    }

    /**
     * recordCount is treated as a day count since the Unix epoch: it is scaled to milliseconds, 1
     * ms is added, and the result is formatted in UTC using the default locale's date style, e.g.
     * 10 days becomes 864000001 ms.
     */
    public final String formatLastUpdate() {
        long millis = (dbHeader.recordCount * 86400000L) + 1L;
        DateFormat dateInstance = SimpleDateFormat.getDateInstance();
        dateInstance.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateInstance.format(millis);
    }

    /**
     * Returns the data area of index file TTII.dat in dbDir, for IntArrays.decode, or null when it
     * cannot be read.
     */
    public static byte[] readIndex(File dbDir, int fileType, int id) {
        return ContactIndexReader.readData(fileFor(dbDir, fileType, id));
    }

    /**
     * Builds dbDir/TTII.dat with both numbers as uppercase hex of at least two digits, e.g. type
     * 0x1e and id 10 give 1E0A.dat; a null dir gives null, and a value above 0xFF produces more
     * than two digits.
     */
    public static File fileFor(File dbDir, int fileType, int id) {
        if (dbDir == null) {
            return null;
        }
        return new File(String.format("%s/%02X%02X.dat", dbDir.getPath(), fileType, id));
    }

    /**
     * An empty array is cached before reading, so a missing file, an IOException or a version byte
     * other than 1 all leave an empty table that is never retried.
     */
    private int[] loadSortKeys() {
        IndexedFileReader reader;
        if (sortKeys == null) {
            sortKeys = new int[0];

            try {
                reader = new IndexedFileReader(fileFor(dbDir, 0x36, 0));
                if ((reader.version & 0xFF) == 1) {
                    sortKeys = reader.readIntTable();
                }
            } catch (IOException e) {
            }
        }

        return sortKeys;
    }

    private int[] sortKeys;

    /**
     * The first successful load is cached and returned by later calls whatever their sourceIndex.
     * After a failure the method returns null until close clears thumbnailsFailed.
     */
    public final SmartReplacer readThumbnail(int sourceIndex) {
        if (thumbnails == null && !thumbnailsFailed) {
            try {
                File thumbIndexFile = fileFor(dbDir, 0x1e, sourceIndex);
                TrieFile thumbnailSet = new TrieFile(thumbIndexFile, this.fileSource);
                thumbnails = thumbnailSet.trie;
            } catch (IOException e) {
                thumbnails = null;
                thumbnailsFailed = true;
            }
        }

        return this.thumbnails;
    }
}

package app.core;

import android.app.Application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.tools.LocationBuilder;

/** A location written by the builder, opened the way the app opens it and read back; and the readers' mended slips. */
@RunWith(RobolectricTestRunner.class)
public class ReadersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private File data;

    /** Writes an installed location L0000007 under <filesDir>/data; the process-wide selection starts over. */
    @Before
    public void installLocation() throws IOException {
        app = RuntimeEnvironment.getApplication();
        data = new File(app.getFilesDir(), "data");
        LocationBuilder.build(Arrays.asList(
                "# name|first|spouse|company|address|city|phones|email|web|type|category",
                "Levi|David||Levi Pizza|12 Main St|Brooklyn|Store:17185551234;Fax:1 718 555 1235|info@levi.example|levi.example|0|Restaurants > Pizza > Kosher",
                "Cohen|Moshe|Rivka||5 Ocean Ave|Lakewood|Home:17323631234|||3|",
                "Coh\u00e9n|Ana||||Brooklyn||||14|",
                "\u00c9mile|Zoe|||||||||"), data, "L0000007", "Test Town", Collections.singletonMap("ave", "avenue"));
        DatabaseCache cache = DatabaseCache.getInstance2(app);
        cache.appContext = app;
        cache.store = null;
        cache.currentDb = null;
        cache.dbIndex = 0;
    }

    /** The list opens the current location (ContactFile) and reads its header, a listing, a name prefix and a phone. */
    @Test
    public void contactFile_installedLocation_readsHeaderListingPrefixAndPhone() throws Exception {
        ContactsSortable list = new ContactsSortable(app, null);
        ContactFile db = list.db;
        assertEquals("L0000007", db.dbName);
        assertEquals("Test Town", db.dbLabel);
        assertEquals(4, db.dbVersion);

        // Rows are in name order: Cohen, Cohen with an accent, Levi, Emile with an accent.
        ContactHolder levi = db.buildContact(db.findRecordId(1001));
        assertEquals(2, levi.regionId);
        assertEquals(1001, levi.sourceId);
        assertEquals("Levi", levi.title.toString());
        assertEquals("David", levi.lastName.toString());
        assertEquals("Levi Pizza", levi.details.toString());
        assertEquals("(718) 555-1234", levi.formatPhoneNumber(0, false));
        assertEquals(17185551235L, levi.phoneNumbers[1]);
        assertEquals("Fax", levi.labels[1].toString());
        assertEquals("info@levi.example", levi.email.toString());
        assertEquals("levi.example", levi.website.toString());
        assertEquals("12 Main St, Brooklyn", DatabaseInstaller.ItemStrings.format(levi, 1));
        assertEquals("Pizza | Kosher", levi.getCategoryNames());
        assertEquals(14, db.buildContact(1).flags);

        // Name prefix, as the list's smart search (mode 6) and its type-ahead (findPrefixRange) look it up.
        SearchAdapter owner = new SearchAdapter();
        owner.database = list;
        Object found = new SearchAdapter.SearchTask(owner, 6, 0, 0).doInBackground(new Object[]{new CString(db.fileSource, "coh")});
        assertEquals(Arrays.asList(0, 1), found);
        int[] range = new int[2];
        assertTrue(new RecordSearcher(list).findPrefixRange(new CString(db.fileSource, "\u00e9m"), range));
        assertArrayEquals(new int[]{3, 3}, range);

        // Phone: the caller-ID index gives Cohen for his number; his listing id finds the same row.
        ContactHolder caller = new CacheIndex(data).lookup(17323631234L);
        assertEquals("Cohen", caller.title.toString());
        assertEquals(17323631234L, caller.phoneNumbers[0]);
        assertEquals("Home", caller.labels[0].toString());
        assertEquals(caller.regionId, db.findRecordId(caller.sourceId));
        assertEquals(17323631234L, db.getRecordKey(db.readRecord(caller.regionId, null), 0));
    }

    /** IndexFileReader's field codes 0x71D-0x71F and 0x72D-0x72F each fill their own slot. */
    @Test
    public void lastRelatedAndExtensionSlotsKeepTheirValues() throws IOException {
        int[] codes = {0x100, 0x71C, 0x71D, 0x71E, 0x71F, 0x72D, 0x72E, 0x72F};
        File f = write("0201.dat", LocationBuilder.records(codes, new int[][]{{7, 12, 13, 14, 15, 23, 24, 25}}));
        LookupResult r = new IndexFileReader(f).lookup(0, new LookupResult());
        assertEquals(7, r.mode);
        assertArrayEquals(new int[]{12, 13, 14, 15}, Arrays.copyOfRange(r.tableD, 12, 16));
        assertArrayEquals(new int[]{-1, 23, 24, 25}, Arrays.copyOfRange(r.tableE, 12, 16));
    }

    /** A compressed array whose data starts past byte 127 of its data area reads back whole. */
    @Test
    public void compressedArrayWithDataOffsetAbove127() throws IOException {
        int[] values = {5, 300, 70000};
        byte[] plain = LocationBuilder.compressed(values, 1);
        byte[] moved = new byte[plain.length + 128];
        System.arraycopy(plain, 0, moved, 0, 32);
        System.arraycopy(plain, 32, moved, 160, plain.length - 32);
        moved[17] = (byte) 144;
        File f = write("1D00.dat", moved);
        assertArrayEquals(values, ContactIndexReader.readAll(f));
        ContactIndexReader reader = new ContactIndexReader(f);
        assertArrayEquals(values, new int[]{reader.get(0), reader.get(1), reader.get(2)});
    }

    /** A smart-search replacement keeps its full length, so it compares equal to its text. */
    @Test
    public void smartReplacementComparesWhole() throws IOException {
        File smart = new File(data, "L0000007");
        CString.CaseTable t = new CString.CaseTable(file(smart, 0x04, 0), file(smart, 0x06, 0));
        SmartReplacer replacer = new TrieFile(file(smart, 0x1E, 0), t).trie;
        CString replaced = replacer.replace(new CString(t, "ave"));
        assertEquals("avenue", replaced.toString());
        assertEquals(0, new CString(t, "avenue").compareTo(replaced));
    }

    private static File file(File dir, int type, int id) {
        return new File(String.format("%s/%02X%02X.dat", dir, type, id));
    }

    private File write(String name, byte[] bytes) throws IOException {
        File f = new File(tmp.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return f;
    }
}

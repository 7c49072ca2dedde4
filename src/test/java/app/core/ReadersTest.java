package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.tools.LocationBuilder;

/** A location written by the builder, read back through the database readers; and their mended slips. */
@RunWith(RobolectricTestRunner.class)
public class ReadersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File dir;
    private CString.CaseTable table;

    @Before
    public void buildLocation() throws IOException {
        File input = tmp.newFile("listings.txt");
        Files.write(input.toPath(), Arrays.asList(
                "# name|first|spouse|company|address|city|phones|email|web|type|category",
                "Levi|David||Levi Pizza|12 Main St|Brooklyn|Store:17185551234;Fax:1 718 555 1235|info@levi.example|levi.example|0|Restaurants > Pizza",
                "Cohen|Moshe|Rivka||5 Ocean Ave|Lakewood|Home:17323631234|||3|",
                "Coh\u00e9n|Ana||||Brooklyn||||14|"), StandardCharsets.UTF_8);
        File data = tmp.newFolder("data");
        dir = LocationBuilder.build(input, data, "L0000007", "Test Town");
        table = new CString.CaseTable(file(0x04, 0), file(0x06, 0));
    }

    @Test
    public void builtLocationReadsBackThroughTheReaders() throws Exception {
        DatabaseFileReader header = new DatabaseFileReader(file(0x01, 0), table);
        assertEquals(1, header.count);
        assertEquals("L0000007", header.url);
        assertEquals("Test Town", header.minVersion);
        assertEquals(3, header.flags);

        // Rows are in name order: Cohen, Cohen with an accent, Levi.
        int[] packed = ContactIndexReader.readAll(file(0x02, 0));
        IndexFileReader records = new IndexFileReader(file(0x02, 1));
        LookupResult levi = records.lookup(packed[2] & 0xFFFF, null);
        assertEquals(1001, levi.mode);
        assertEquals(0, packed[2] >>> 26);
        assertEquals(14, packed[1] >>> 26);
        assertEquals(3, packed[0] >>> 26);
        assertEquals("Levi", text(0x22, levi.last));
        assertEquals("David", text(0x23, levi.bits));
        assertEquals("", text(0x24, levi.code));
        assertEquals("Levi Pizza", text(0x21, levi.window));
        assertEquals("12 Main St", text(0x41, levi.count3));
        assertEquals("info@levi.example", text(0x34, levi.count13));
        assertEquals("levi.example", text(0x35, levi.count6));
        assertEquals("Coh\u00e9n", text(0x22, records.lookup(packed[1] & 0xFFFF, null).last));
        assertEquals("Brooklyn", new CityStateZipReader(file(0x44, 0), file(0x45, 0), table).getRecord(levi.count1).cityData.toString());
        YellowPagesDatabase yp = new YellowPagesDatabase(file(0x52, 0), file(0x53, 0), table);
        assertEquals("Pizza", yp.getCategoryRecord(levi.table[0]).toString());
        int[] phoneHeader = ContactIndexReader.readAll(file(0x31, 0));
        assertEquals(17185551234L, phone(phoneHeader, levi, 0));
        assertEquals(17185551235L, phone(phoneHeader, levi, 1));
        assertEquals("Fax", text(0x33, phoneHeader[levi.tableA[1]] & 0x3F));

        // Name-prefix lookup in the word index (1900): it is in the readers' caseless order, and
        // "COH" starts the names of rows 0 and 1 only.
        int[] words = ContactIndexReader.readAll(file(0x19, 0));
        CString prefix = new CString(table, "COH");
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < words.length; i++) {
            if (i > 0) assertTrue(word(records, packed, words[i - 1]).compareToIgnoreCase(word(records, packed, words[i])) <= 0);
            if (prefix.compareCaselessWithIndex(word(records, packed, words[i]), 3, null) == 0) rows.add(words[i] >>> 8);
        }
        assertEquals(Arrays.asList(0, 1), rows);

        // Phone lookup: the caller-ID pairs (1800) give Cohen's row for his number.
        int[] calls = ContactIndexReader.readAll(file(0x18, 0));
        int row = -1;
        for (int i = 0; i < calls.length; i += 2) if (calls[i] == (int) (17323631234L % 1000000000L)) row = calls[i + 1];
        LookupResult cohen = records.lookup(packed[row] & 0xFFFF, null);
        assertEquals("Cohen", text(0x22, cohen.last));
        assertEquals(17323631234L, phone(phoneHeader, cohen, 0));
        assertEquals("Home", text(0x33, phoneHeader[cohen.tableA[0]] & 0x3F));

        // The .list file holds every file of the location.
        try (ZipFile list = new ZipFile(LocationBuilder.pack(dir, tmp.newFile("L0000007.list")))) {
            assertEquals(dir.list().length, list.size());
            assertTrue(list.getEntry("0100.dat") != null && list.getEntry("0201.dat") != null);
        }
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
        File data = tmp.newFolder("smart");
        File smart = LocationBuilder.build(Collections.singletonList("Cohen|||||||||"), data, "L0000008", "Smart",
                Collections.singletonMap("ave", "avenue"));
        CString.CaseTable t = new CString.CaseTable(file(smart, 0x04, 0), file(smart, 0x06, 0));
        SmartReplacer replacer = new TrieFile(file(smart, 0x1E, 0), t).trie;
        CString replaced = replacer.replace(new CString(t, "ave"));
        assertEquals("avenue", replaced.toString());
        assertEquals(0, new CString(t, "avenue").compareTo(replaced));
    }

    private File file(int type, int id) {
        return file(dir, type, id);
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

    private String text(int type, int id) throws IOException {
        IndexReader reader = new IndexReader(file(type, 0), table);
        return reader.lookup(id) == null ? "" : new CString(table, reader.data, 0, reader.data.length, (short) 0).toString();
    }

    /** The number in phone slot i, as the readers join it: header bits above 6, then 14 low bits. */
    private static long phone(int[] header, LookupResult r, int i) {
        return ((long) (header[r.tableA[i]] >>> 6) << 14) | (r.tableB[i] & 0x3FFF);
    }

    /** Word (entry & 0xF) of field (entry >> 4 & 0xF) of row (entry >>> 8), fields 2200/2300/2400/2100. */
    private CString word(IndexFileReader records, int[] packed, int entry) throws IOException {
        LookupResult r = records.lookup(packed[entry >>> 8] & 0xFFFF, null);
        int field = entry >> 4 & 0xF;
        int[][] blob = {{0x22, r.last}, {0x23, r.bits}, {0x24, r.code}, {0x21, r.window}};
        return new CString(table, text(blob[field][0], blob[field][1])).split()[entry & 0xF];
    }
}

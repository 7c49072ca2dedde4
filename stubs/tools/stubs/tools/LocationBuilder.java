package stubs.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the maker's server-side database tool, which is not part of the app: it writes one
 * location (a directory L... of TTII.dat files) in the formats the app's readers define, and packs
 * it into the .list file (a ZIP of those files) that an import or download installs.
 * <p>
 * Input: a UTF-8 text file, one listing per line, fields separated by '|':
 * {@code name | first name | spouse | company | address | city | phones | e-mail | web | type | category
 * [| related]}; related: up to 16 names or ids of listings of this location, separated by ';'
 * (fields 0x710+k, base -1).
 * Blank lines and lines starting with '#' are skipped; missing trailing fields are empty. phones:
 * up to two, separated by ';', each {@code [Label:]digits} (digits with the country code; other
 * characters are dropped). type: the listing type 0-63 (3 residential, 14 unregistered).
 * category: {@code Section > Category [> Sub]}; a single name is both section and category.
 * Listing ids are 1000 + the line's place among the listings (1001, 1002, ...).
 * <p>
 * Choices where no reader fixes the format (none of them is the maker's): blob tables (2100 ...
 * 5500) are an IndexedFileReader table of n+1 u32 file offsets, block id k = bytes [off[k-1],
 * off[k]), id 0 = no text; 0200 packs row r as {@code r%65536 | (1+r/65536)<<16 | type<<26};
 * 0700 (the list types) has one record per listing type 1-4 present: 0x101 and 0x302 the type,
 * 0x102 its order, 0x103 its listing count, 0x303 its name (Commercial, Mosdos, Residential, Shuls),
 * and 6100 has each type's count under 2304 + type;
 * 0800 is a column file with no columns; 0A00 (link types, optional: a column file 0x101 state,
 * 0x102 flags, 0x201 name) is written only with related listings: one type, state 0, flags 0; 5100 and 1800 are two-level compressed arrays
 * (category index, row) and (number % 1e9, row); inline column texts are NUL-padded; the ads
 * (5400-5600) are written empty. Fields: name 2200, first name 2300, spouse 2400, company 2100, address
 * 4100 (street part) and, with the city, the free address text 2500 (code 0x700), city 4400/4500,
 * phones 3100/3300, e-mail 3400, web 3500, category 5200/5300.
 * The charset (0400) is Latin-1, 0600 folds to lower case. Header: 257 = 1, 258 = directory name,
 * 513 = label, 1281 "US", 1283 = 1, 1793 = record count, 1026 = today (days since 1970); no
 * 2561 (feature bits, 0) and no 1538 (so the yellow pages, 5200/5300, are opened).
 * A phone number whose low 14 bits are all 0 cannot be stored (the reader takes 0 as no phone).
 */
public final class LocationBuilder {

    /** One input listing. */
    public static final class Listing {
        public String name = "", first = "", spouse = "", company = "", address = "", city = "", email = "", web = "", category = "", related = "";
        public final String[] phoneLabels = {"", ""};
        public final long[] phones = new long[2];
        public int type, id, categoryIndex;
    }

    /** Header 1539 of the next locations built: the version the update server offers and the manager compares. */
    public static int version = 1;

    /** Header 259 of the next locations built: the HTML notice the list shows once when opened from home (null: none). */
    public static String notice;

    private LocationBuilder() {
    }

    /** Reads the listings file and writes location dataDir/name; returns its directory. */
    public static File build(File listings, File dataDir, String name, String label) throws IOException {
        return build(Files.readAllLines(listings.toPath(), StandardCharsets.UTF_8), dataDir, name, label, new HashMap<>());
    }

    /**
     * As above from the lines themselves. replacements (whole words) go into the smart search table
     * of aggression level 0 (1E00/1E40) as key " from ", value "to": search replaces single words,
     * whose ends SmartReplacer reads as spaces.
     */
    public static File build(List<String> lines, File dataDir, String name, String label, Map<String, String> replacements) throws IOException {
        List<Listing> all = new ArrayList<>();
        for (String line : lines) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
            String[] f = Arrays.copyOf(line.split("\\|", -1), 12);
            for (int i = 0; i < 12; i++) f[i] = f[i] == null ? "" : f[i].trim().replaceAll("\\s+", " ");
            Listing l = new Listing();
            l.name = f[0]; l.first = f[1]; l.spouse = f[2]; l.company = f[3]; l.address = f[4]; l.city = f[5];
            String[] phones = f[6].isEmpty() ? new String[0] : f[6].split(";");
            for (int i = 0; i < Math.min(2, phones.length); i++) {
                int colon = phones[i].indexOf(':');
                l.phoneLabels[i] = colon < 0 ? "" : phones[i].substring(0, colon).trim();
                String digits = phones[i].substring(colon + 1).replaceAll("[^0-9]", "");
                l.phones[i] = digits.isEmpty() ? 0 : Long.parseLong(digits);
            }
            l.email = f[7]; l.web = f[8]; l.type = f[9].isEmpty() ? 0 : Integer.parseInt(f[9]); l.category = f[10]; l.related = f[11];
            l.id = 1001 + all.size();
            all.add(l);
        }
        // Row order (sort order 0): by name, then first name, caseless.
        List<Listing> rows = new ArrayList<>(all);
        rows.sort(Comparator.comparing((Listing l) -> fold(l.name), BYTES).thenComparing(l -> fold(l.first), BYTES));
        int n = rows.size();
        File dir = new File(dataDir, name);
        dir.mkdirs();
        for (File old : dir.listFiles()) old.delete();

        Map<Integer, Object> header = new LinkedHashMap<>();
        header.put(257, 1); header.put(258, name); header.put(513, label); header.put(1281, "US");
        header.put(1283, 1); header.put(1793, n); header.put(1026, (int) (System.currentTimeMillis() / 86400000L));
        header.put(770, 1); header.put(1539, version);
        if (notice != null) header.put(259, notice);
        write(dir, 0x01, tagged(header));
        byte[] chars = new byte[256];
        for (int i = 0; i < 128; i++) { chars[2 * i] = (byte) (0x80 + i); }
        write(dir, 0x04, table(2, 128, chars));
        byte[] folds = new byte[256];
        for (int i = 0; i < 256; i++) { char c = Character.toLowerCase((char) i); folds[i] = (byte) (c < 256 ? c : i); }
        write(dir, 0x06, table(1, 256, folds));

        // Yellow pages: keys AA0000 (section), AABB00 (category), AABBCC (sub); category index = record.
        TreeMap<Integer, String> ypKeys = new TreeMap<>();
        Map<String, Integer> ypByPath = new HashMap<>();
        Map<Integer, Integer> children = new HashMap<>();
        for (Listing l : all) {
            if (l.category.isEmpty()) continue;
            String[] p = l.category.split("\\s*>\\s*");
            if (p.length == 1) p = new String[]{p[0], p[0]};
            int key = 0;
            String path = "";
            for (int lv = 0; lv < Math.min(3, p.length); lv++) {
                path += ">" + p[lv];
                Integer k = ypByPath.get(path);
                if (k == null) {
                    k = key | children.merge(key, 1, Integer::sum) << (16 - 8 * lv);
                    ypKeys.put(k, p[lv]);
                    ypByPath.put(path, k);
                }
                key = k;
            }
            l.categoryIndex = key; // the key for now; the index once the keys are sorted
        }
        List<Integer> ypOrder = new ArrayList<>(ypKeys.keySet());
        Blobs ypText = new Blobs();
        List<int[]> ypRecords = new ArrayList<>();
        for (int i = 0; i < ypOrder.size(); i++) ypRecords.add(new int[]{i, ypOrder.get(i), i, ypText.id(ypKeys.get(ypOrder.get(i)))});
        for (Listing l : all) l.categoryIndex = l.category.isEmpty() ? 0 : ypOrder.indexOf(l.categoryIndex);
        write(dir, 0x52, columns(new int[]{257, 2, 513, 3, 769, 2, 1025, 3}, ypRecords, 0));
        write(dir, 0x53, ypText.file());

        // Text blobs, cities, phones.
        Blobs details = new Blobs(), titles = new Blobs(), firsts = new Blobs(), spouses = new Blobs(), streets = new Blobs();
        Blobs labels = new Blobs(), emails = new Blobs(), webs = new Blobs(), cityText = new Blobs(), addressText = new Blobs();
        List<String> cities = new ArrayList<>(Collections.singletonList(""));
        List<Integer> phoneHeaders = new ArrayList<>(Collections.singletonList(0));
        int[][] values = new int[n][];
        int[] codes = {0x100, 0x300, 0x310, 0x320, 0x330, 0x410, 0x430, 0x500, 0x510, 0x501, 0x511, 0x600, 0x610, 0x800, 0x700};
        for (int r = 0; r < n; r++) {
            Listing l = rows.get(r);
            if (!cities.contains(l.city)) cities.add(l.city);
            int[] phone = new int[4];
            for (int s = 0; s < 2; s++) {
                if (l.phones[s] <= 0) continue;
                int h = (int) ((l.phones[s] >>> 14) << 6) | labels.id(l.phoneLabels[s]);
                if (!phoneHeaders.contains(h)) phoneHeaders.add(h);
                phone[2 * s] = phoneHeaders.indexOf(h);
                phone[2 * s + 1] = (int) (l.phones[s] & 0x3FFF);
            }
            values[r] = new int[]{l.id, titles.id(l.name), firsts.id(l.first), spouses.id(l.spouse), details.id(l.company),
                    streets.id(l.address), cities.indexOf(l.city), phone[0], phone[1], phone[2], phone[3], emails.id(l.email), webs.id(l.web), l.categoryIndex,
                    addressText.id(l.address.isEmpty() ? "" : l.address + (l.city.isEmpty() ? "" : ", " + l.city))};
        }
        // Related listings: link slot k of a row = code 0x710+k, the related row; all of type 0 (0A00 record 0).
        int links = 0;
        for (Listing l : rows) links = Math.max(links, l.related.isEmpty() ? 0 : Math.min(16, l.related.split(";").length));
        if (links > 0) {
            int base = codes.length;
            codes = Arrays.copyOf(codes, base + links);
            for (int k = 0; k < links; k++) codes[base + k] = 0x710 + k;
            for (int r = 0; r < n; r++) {
                String[] related = rows.get(r).related.isEmpty() ? new String[0] : rows.get(r).related.split(";");
                values[r] = Arrays.copyOf(values[r], base + links);
                for (int k = 0; k < links; k++) {
                    values[r][base + k] = -1;
                    for (int t = 0; k < related.length && t < n; t++) {
                        if (related[k].trim().equals(rows.get(t).name) || related[k].trim().equals(String.valueOf(rows.get(t).id))) { values[r][base + k] = t; break; }
                    }
                }
            }
            Blobs linkNames = new Blobs();
            write(dir, 0x0A, columns(new int[]{0x101, 1, 0x102, 1, 0x201, -32}, Collections.singletonList(new int[]{0, 0, linkNames.id("Related Listings")}), 0, linkNames));
        }
        if (labels.size() > 63) throw new IOException("More than 63 phone labels");
        List<int[]> cityRecords = new ArrayList<>();
        for (int i = 0; i < cities.size(); i++) cityRecords.add(new int[]{i, cityText.id(cities.get(i)), 0, 0, 0});
        write(dir, 0x44, columns(new int[]{0x101, 2, 0x201, 3, 0x301, 1, 0x401, 1, 0x601, 1}, cityRecords, 0));
        write(dir, 0x45, cityText.file());
        int[] headers = new int[phoneHeaders.size()];
        for (int i = 0; i < headers.length; i++) headers[i] = phoneHeaders.get(i);
        write(dir, 0x31, compressed(headers, 1));
        write(dir, 0x21, details.file()); write(dir, 0x22, titles.file()); write(dir, 0x23, firsts.file());
        write(dir, 0x24, spouses.file()); write(dir, 0x41, streets.file()); write(dir, 0x33, labels.file());
        write(dir, 0x34, emails.file()); write(dir, 0x35, webs.file());
        write(dir, 0x25, addressText.file());
        for (int t : new int[]{0x32, 0x42, 0x43, 0x46}) write(dir, t, new Blobs().file());

        // Records: 0200 and the group files 02GG.
        int[] packed = new int[n];
        for (int r = 0; r < n; r++) packed[r] = (r & 0xFFFF) | (1 + (r >> 16)) << 16 | rows.get(r).type << 26;
        write(dir, 0x02, compressed(packed, 1));
        for (int g = 0; g * 65536 < n; g++) write(dir, 0x02, 1 + g, records(codes, Arrays.copyOfRange(values, g * 65536, Math.min(n, (g + 1) * 65536))));

        // Column tables that opening a location reads: titles, 0700, 0800, ads.
        write(dir, 0x03, columns(new int[]{257, 4, 513, 1, 769, 1, 1025, 4}, Collections.singletonList(new int[4]), 0));
        Blobs typeNames = new Blobs();
        List<int[]> types = new ArrayList<>();
        String[] typeName = {null, "Commercial", "Mosdos", "Residential", "Shuls"};
        int[] typeCount = new int[5];
        for (int t = 1; t <= 4; t++) {
            final int type = t;
            typeCount[t] = (int) rows.stream().filter(row -> row.type == type).count();
            if (typeCount[t] > 0) types.add(new int[]{t, types.size(), typeCount[t], t, typeNames.id(typeName[t])});
        }
        write(dir, 0x07, columns(new int[]{0x101, 1, 0x102, 1, 0x103, 2, 0x302, 1, 0x303, -32}, types, 0, typeNames));
        write(dir, 0x08, columns(new int[0], new ArrayList<>(), 0));
        write(dir, 0x54, columns(new int[]{0x101, 2, 0x301, 1}, new ArrayList<>(), 0x2A));
        write(dir, 0x55, new Blobs().file());
        write(dir, 0x56, columns(new int[]{257, 2, 769, 2, 770, 2}, new ArrayList<>(), 0));

        // Search indexes.
        int[] byId = order(n, Comparator.comparingInt(r -> rows.get(r).id));
        write(dir, 0x1D, compressed(byId, 1));
        int[] letters = new int[257];
        for (int c = 0; c < 257; c++) for (Listing l : rows) if (first(fold(l.name)) < c) letters[c]++;
        write(dir, 0x11, compressed(letters, 1));
        writeOrder(dir, 0x12, order(n, Comparator.comparing((Integer r) -> fold(rows.get(r).name), BYTES)
                .thenComparing(r -> fold(rows.get(r).spouse), BYTES).thenComparing(r -> fold(rows.get(r).first), BYTES)));
        writeOrder(dir, 0x16, order(n, Comparator.comparingLong(r -> rows.get(r).phones[0] > 0 ? rows.get(r).phones[0] : Long.MAX_VALUE)));
        writeOrder(dir, 0x14, order(n, Comparator.comparing((Integer r) -> fold(rows.get(r).address), BYTES)));
        writeOrder(dir, 0x1B, order(n, Comparator.comparing((Integer r) -> fold(rows.get(r).company), BYTES)
                .thenComparing(r -> fold(rows.get(r).name), BYTES)));
        List<long[]> words = new ArrayList<>(), places = new ArrayList<>();
        Map<Long, byte[]> wordOf = new HashMap<>();
        for (int r = 0; r < n; r++) {
            Listing l = rows.get(r);
            String[] fields = {l.name, l.first, l.spouse, l.company};
            for (int f = 0; f < 4; f++) addWords(words, wordOf, fields[f], (long) r << 8 | f << 4, 15);
            addWords(places, wordOf, l.address, (long) r << 8 | 1 << 3, 7);
        }
        write(dir, 0x19, compressed(sortWords(words, wordOf, new HashMap<>()), 1));
        write(dir, 0x1A, compressed(sortWords(places, wordOf, new HashMap<>()), 1));
        List<int[]> rules = new ArrayList<>();
        Blobs ruleText = new Blobs();
        int keyWidth = 1, valueWidth = 1;
        for (Map.Entry<String, String> e : replacements.entrySet()) {
            keyWidth = Math.max(keyWidth, e.getKey().length() + 3);
            valueWidth = Math.max(valueWidth, e.getValue().length() + 1);
        }
        Map<String, String> folded = new HashMap<>();
        for (Map.Entry<String, String> e : replacements.entrySet()) {
            folded.put(latin(fold(e.getKey())), latin(fold(e.getValue())));
            rules.add(new int[]{ruleText.id(" " + latin(fold(e.getKey())) + " "), ruleText.id(latin(fold(e.getValue())))});
        }
        write(dir, 0x1E, columns(new int[]{513, -keyWidth, 769, -valueWidth}, rules, 0, ruleText));
        write(dir, 0x1E, 0x40, compressed(sortWords(words, wordOf, folded), 1));

        // Category pairs (5100), caller ID (1800), name counts (6100).
        List<long[]> pairs = new ArrayList<>(), calls = new ArrayList<>();
        for (int r = 0; r < n; r++) {
            Listing l = rows.get(r);
            if (l.categoryIndex > 0) pairs.add(new long[]{l.categoryIndex, r});
            for (long p : l.phones) if (p > 0) calls.add(new long[]{p % 1000000000L, r});
        }
        write(dir, 0x51, compressed(flat(pairs), 2));
        write(dir, 0x18, compressed(flat(calls), 2));
        Map<Integer, Object> counts = new LinkedHashMap<>();
        counts.put(257, n); counts.put(513, titles.size()); counts.put(514, firsts.size());
        counts.put(515, spouses.size()); counts.put(769, details.size()); counts.put(1025, 0);
        for (int t = 1; t <= 4; t++) counts.put(2304 + t, typeCount[t]);
        write(dir, 0x61, tagged(counts));
        return dir;
    }

    /** Packs the files of a location directory into a .list file (a ZIP of them). */
    public static File pack(File dir, File listFile) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(listFile))) {
            File[] files = dir.listFiles();
            Arrays.sort(files);
            for (File f : files) {
                zip.putNextEntry(new ZipEntry(f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
        return listFile;
    }

    /** Usage: LocationBuilder listings.txt dataDir L0000001 "Label" [out.list] */
    public static void main(String[] args) throws IOException {
        File dir = build(new File(args[0]), new File(args[1]), args[2], args[3]);
        if (args.length > 4) pack(dir, new File(args[4]));
    }

    // ---- formats ----

    private static final Comparator<byte[]> BYTES = (a, b) -> {
        for (int i = 0; i < Math.min(a.length, b.length); i++) if (a[i] != b[i]) return (a[i] & 0xFF) - (b[i] & 0xFF);
        return a.length - b.length;
    };

    static byte[] fold(String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        for (int i = 0; i < b.length; i++) { char c = Character.toLowerCase((char) (b[i] & 0xFF)); if (c < 256) b[i] = (byte) c; }
        return b;
    }

    private static String latin(byte[] b) {
        return new String(b, StandardCharsets.ISO_8859_1);
    }

    private static int first(byte[] b) {
        return b.length == 0 ? -1 : b[0] & 0xFF;
    }

    private static void addWords(List<long[]> out, Map<Long, byte[]> wordOf, String text, long base, int max) {
        String[] w = text.isEmpty() ? new String[0] : text.split(" ");
        for (int i = 0; i <= Math.min(max, w.length - 1); i++) {
            out.add(new long[]{base | i});
            wordOf.put(base | i, fold(w[i]));
        }
    }

    private static int[] sortWords(List<long[]> entries, Map<Long, byte[]> wordOf, Map<String, String> replace) {
        List<long[]> sorted = new ArrayList<>(entries);
        sorted.sort(Comparator.comparing((long[] e) -> {
            byte[] w = wordOf.get(e[0]);
            String to = replace.get(latin(w));
            return to == null ? w : fold(to);
        }, BYTES).thenComparingLong(e -> e[0]));
        int[] out = new int[sorted.size()];
        for (int i = 0; i < out.length; i++) out[i] = (int) sorted.get(i)[0];
        return out;
    }

    private static int[] order(int n, Comparator<Integer> by) {
        List<Integer> rows = new ArrayList<>();
        for (int r = 0; r < n; r++) rows.add(r);
        rows.sort(by.thenComparingInt(r -> r));
        int[] out = new int[n];
        for (int i = 0; i < n; i++) out[i] = rows.get(i);
        return out;
    }

    private static void writeOrder(File dir, int type, int[] order) throws IOException {
        int[] inverse = new int[order.length];
        for (int i = 0; i < order.length; i++) inverse[order[i]] = i;
        write(dir, type, compressed(order, 1));
        write(dir, type + 1, compressed(inverse, 1));
    }

    private static int[] flat(List<long[]> pairs) {
        pairs.sort(Comparator.comparingLong((long[] p) -> p[0]).thenComparingLong(p -> p[1]));
        int[] out = new int[pairs.size() * 2];
        for (int i = 0; i < pairs.size(); i++) { out[2 * i] = (int) pairs.get(i)[0]; out[2 * i + 1] = (int) pairs.get(i)[1]; }
        return out;
    }

    private static int bits(long max) {
        return Math.max(1, 64 - Long.numberOfLeadingZeros(max));
    }

    /** Header FF FE, version 0x0101. */
    private static Out start() {
        return new Out().u16(0xFEFF).u16(0x0101);
    }

    /** F1: tagged records (ints or UTF-8 texts), padded to 4 bytes. */
    static byte[] tagged(Map<Integer, Object> tags) {
        Out o = start().u16(12).u16(4).u16(tags.size()).u16(0);
        for (Map.Entry<Integer, Object> e : tags.entrySet()) {
            byte[] v = e.getValue() instanceof Integer ? new Out().u32((Integer) e.getValue()).bytes()
                    : e.getValue().toString().getBytes(StandardCharsets.UTF_8);
            o.u16(e.getKey()).u16(v.length).raw(v).raw(new byte[(4 - v.length % 4) % 4]);
        }
        return o.bytes();
    }

    /** F2: fixed-size records read by IndexedFileReader. */
    static byte[] table(int recordSize, int count, byte[] data) {
        return start().u16(12).u16(recordSize).u32(count).raw(data).bytes();
    }

    /** F3: compressed int array (outer 16-byte header, inner header, LSB-first bits, padding). */
    public static byte[] compressed(int[] values, int levels) {
        int[] widths = new int[8];
        for (int i = 0; i < values.length; i++) widths[i % levels] = Math.max(widths[i % levels], bits(values[i] & 0xFFFFFFFFL));
        for (int l = 0; l < levels; l++) widths[l] = Math.max(1, widths[l]);
        Out o = start().u16(16).u16(0).u16(Math.min(values.length, 0xFFFF)).u16(0).u32(0);
        o.u8(1).u8(16).u8(0).u8(levels);
        for (int w : widths) o.u8(w);
        o.u32(values.length);
        Bits b = new Bits();
        for (int i = 0; i < values.length; i++) b.put(values[i] & 0xFFFFFFFFL, widths[i % levels]);
        return o.raw(b.bytes(16)).bytes();
    }

    /** F4: bit-packed records, fields {code, bits, base}; tableD/tableE slots not in codes are -1. */
    public static byte[] records(int[] codes, int[][] values) {
        List<int[]> fields = new ArrayList<>();
        for (int f = 0; f < codes.length; f++) {
            long max = 0;
            int base = codes[f] >= 0x710 && codes[f] <= 0x72F ? -1 : 0;
            for (int[] v : values) max = Math.max(max, v[f] - base & 0xFFFFFFFFL);
            fields.add(new int[]{codes[f], Math.min(31, bits(max)), base, f});
        }
        for (int c = 0x710; c <= 0x72F; c++) {
            final int code = c;
            if (Arrays.stream(codes).noneMatch(x -> x == code)) fields.add(new int[]{c, 0, -1, -1});
        }
        int recordBits = 0;
        for (int[] f : fields) recordBits += f[1];
        Out o = start().u16(16).u16(16 + 8 * fields.size()).u16(recordBits).u16(fields.size()).u32(values.length);
        for (int[] f : fields) o.u16(f[0]).u16(f[1]).u32(f[2]);
        Bits b = new Bits();
        for (int[] v : values) for (int[] f : fields) b.put(f[3] < 0 ? 0 : v[f[3]] - f[2], f[1]);
        return o.raw(b.bytes((recordBits + 30 >>> 5) + 2 << 2)).bytes();
    }

    /**
     * F5: column file; spec = {tag, width} pairs, a negative width = inline text whose value is a
     * blob id in texts (written NUL-padded into the record).
     */
    static byte[] columns(int[] spec, List<int[]> rows, int xorKey, Blobs... texts) {
        int cols = spec.length / 2, size = 0;
        for (int c = 0; c < cols; c++) size += Math.abs(spec[2 * c + 1]);
        Out o = start().u16(20).u16(4).u16(cols).u16(size).u16(20 + 4 * cols).u16(xorKey).u32(rows.size());
        for (int c = 0; c < cols; c++) o.u16(spec[2 * c]).u16(Math.abs(spec[2 * c + 1]));
        for (int[] row : rows) {
            for (int c = 0; c < cols; c++) {
                int w = spec[2 * c + 1];
                if (w < 0) o.raw(Arrays.copyOf(texts[0].get(row[c]), -w));
                else for (int i = 0; i < w; i++) o.u8(row[c] >>> (8 * i));
            }
        }
        return o.bytes();
    }

    private static void write(File dir, int type, byte[] data) throws IOException {
        write(dir, type, 0, data);
    }

    private static void write(File dir, int type, int id, byte[] data) throws IOException {
        try (OutputStream out = new FileOutputStream(String.format("%s/%02X%02X.dat", dir.getPath(), type, id))) {
            out.write(data);
        }
    }

    /** F6: a blob table. Equal texts share one id; the empty text is id 0 (no block). */
    static final class Blobs {
        private final List<byte[]> blocks = new ArrayList<>();
        private final Map<String, Integer> ids = new HashMap<>();

        int id(String text) {
            if (text.isEmpty()) return 0;
            return ids.computeIfAbsent(text, t -> { blocks.add(t.getBytes(StandardCharsets.ISO_8859_1)); return blocks.size(); });
        }

        byte[] get(int id) {
            return id <= 0 ? new byte[0] : blocks.get(id - 1);
        }

        int size() {
            return blocks.size();
        }

        byte[] file() {
            Out o = start().u16(12).u16(4).u32(blocks.size() + 1);
            int at = 12 + 4 * (blocks.size() + 1);
            o.u32(at);
            for (byte[] b : blocks) o.u32(at += b.length);
            for (byte[] b : blocks) o.raw(b);
            return o.bytes();
        }
    }

    private static final class Out {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Out u8(int v) { out.write(v); return this; }
        Out u16(int v) { return u8(v).u8(v >> 8); }
        Out u32(int v) { return u16(v).u16(v >> 16); }
        Out raw(byte[] b) { out.write(b, 0, b.length); return this; }
        byte[] bytes() { return out.toByteArray(); }
    }

    /** LSB-first bit writer. */
    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private long acc;
        private int count;

        void put(long value, int width) {
            for (int i = 0; i < width; i++) {
                acc |= ((value >>> i) & 1L) << count;
                if (++count == 8) { out.write((int) acc); acc = 0; count = 0; }
            }
        }

        /** The bits, then the last partial byte and padding zero bytes. */
        byte[] bytes(int padding) {
            if (count > 0) out.write((int) acc);
            acc = 0; count = 0;
            out.write(new byte[padding + 8], 0, padding + 8);
            return out.toByteArray();
        }
    }
}

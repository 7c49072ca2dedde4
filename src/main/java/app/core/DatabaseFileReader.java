/*
 * Decodes the tagged header records of a database file into public fields that other screens read.
 * readRecord receives one record at a time as a tag plus a byte range of data, and decodes that
 * range as an integer, a trimmed UTF-8 string, or an array before storing it in the field for that
 * tag. Tags may arrive in any order, but the category tags depend on one another: the count from
 * tag 2049 has to be read before the index, name and label arrays, which are checked against it or
 * sized by it. Unknown tags are ignored rather than rejected.
 */
package app.core;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public final class DatabaseFileReader extends RecordFileReader {
    int count;
    public int flags;
    public int accessFlags;
    String url;
    String minVersion;
    private String name;
    public String description;
    public int typeCode;
    public int pageCount;
    public int schemaVersion;
    public int recordCount;
    public int[] categoryCodes;
    private String author;
    public String title;
    public int installedVersion;
    public int revision;
    public boolean hidden;
    public boolean locked;
    public boolean enabled;
    // Location options that no header tag sets yet: the list screen and the home sections read them.
    public boolean hideFilter;
    public boolean hideSort;
    public boolean hoursUnavailable;
    public boolean jobListUnavailable;
    private boolean initialized;
    /**
     * Stays zero until tag 2049 is read. If tag 2050 comes first, any non-empty index array fails
     * the length check, and tags 2305 and 2306 decode zero strings.
     */
    private int categoryCount;
    private String[] categoryNames;
    private String[] categoryLabels;
    private int[] categoryIndexes;
    private int TAG_257 = (257);
    private int TAG_258 = (258);
    private int TAG_259 = (259);
    private int TAG_513 = (513);
    private int TAG_514 = (514);
    private int TAG_769 = (769);
    private int TAG_770 = (770);
    private int TAG_1025 = (1025);
    private int TAG_1026 = (1026);
    private int TAG_1281 = (1281);
    private int TAG_1282 = (1282);
    private int TAG_1283 = (1283);
    private int TAG_1537 = (1537);
    private int TAG_1538 = (1538);
    private int TAG_1539 = (1539);
    private int TAG_1540 = (1540);
    private int TAG_1793 = (1793);
    private int TAG_2049 = (2049);
    private int TAG_2050 = (2050);
    private int TAG_2305 = (2305);
    private int TAG_2306 = (2306);
    private int TAG_2307 = (2307);
    private int TAG_2561 = (2561);

    DatabaseFileReader(File file, CString.CaseTable options) throws IOException {
        super(file, options);
    }

    @Override
    final void readRecord(int tag, int offset, int length, byte[] data) throws IOException {
        // The default of 47 is applied once, on the first record of any tag, so a later tag 1539
        // can replace it; if no record is read at all, installedVersion stays 0.
        if (!initialized) {
            installedVersion = 47;
            initialized = true;
        }
        switch (tag) {
            case 257: {
                count = readInt(data, offset, length);
                break;
            }
            case 258: {
                url = decodeString(data, offset, length);
                break;
            }
            case 259: {
                description = decodeString(data, offset, length);
                break;
            }
            case 513: {
                minVersion = decodeString(data, offset, length);
                break;
            }
            case 514: {
                name = decodeString(data, offset, length);
                break;
            }
            case 769: {
                typeCode = readInt(data, offset, length);
                break;
            }
            case 770: {
                revision = readInt(data, offset, length);
                break;
            }
            case 1025: {
                pageCount = readInt(data, offset, length);
                break;
            }
            case 1026: {
                recordCount = readInt(data, offset, length);
                break;
            }
            case 1281: {
                title = decodeString(data, offset, length);
                break;
            }
            case 1282: {
                author = decodeString(data, offset, length);
                break;
            }
            case 1283: {
                // A malformed schema version is logged and reset to 0 rather than thrown, so a bad
                // value here does not abort loading the rest of the header.
                Exception ex = null;
                try {
                    schemaVersion = readInt(data, offset, length);
                }
                catch (IOException e) {
                    ex = e;
                }
                if (ex != null) {
                    Logger2.error("DATABASE", ex.getMessage());
                    schemaVersion = 0;
                }
                break;
            }
            case 1537: {
                // Like enabled and hidden, this flag is true when the stored integer is zero and
                // false for any other value.
                locked = readInt(data, offset, length) == 0;
                break;
            }
            case 1538: {
                enabled = readInt(data, offset, length) == 0;
                break;
            }
            case 1539: {
                installedVersion = readInt(data, offset, length);
                break;
            }
            case 1540: {
                hidden = readInt(data, offset, length) == 0;
                break;
            }
            case 1793: {
                flags = readInt(data, offset, length);
                break;
            }
            case 2049: {
                categoryCount = readInt(data, offset, length);
                break;
            }
            case 2050: {
                categoryIndexes = readIntArray(data, offset, length);
                // The array must hold exactly categoryCount entries; for example, a count of 3
                // with 2 decoded indexes throws and stops the parse.
                if (categoryIndexes.length != categoryCount) {
                    throw new IOException("Invalid category code array!");
                }
                break;
            }
            case 2305: {
                categoryNames = decodeStringArray(data, offset, length, categoryCount);
                break;
            }
            case 2306: {
                categoryLabels = decodeStringArray(data, offset, length, categoryCount);
                break;
            }
            case 2307: {
                categoryCodes = readIntArray(data, offset, length);
                break;
            }
            // The feature bits the screens test: 4 and 8 (listings of type 14 usable when logged
            // out / in), 0x20 (their actions when logged in).
            case 2561: {
                accessFlags = readInt(data, offset, length);
                break;
            }
            // Unknown tags fall through with no effect, so their data is skipped without error.
            default: {
                // Ignore unknown fields
            }
        }
    }

    /**
     * Trims surrounding whitespace from the decoded text. If UTF-8 is reported as unsupported, it
     * falls back to the platform default charset.
     */
    private static String decodeString(byte[] data, int offset, int length) {
        try {
            return new String(data, offset, length, "UTF-8").trim();
        }
        catch (UnsupportedEncodingException uee) {
            return new String(data, offset, length);
        }
    }

    // Reads maxStrings zero-terminated strings from the record
    private static String[] decodeStringArray(byte[] data, int offset, int length, int maxStrings) throws IOException {
        String[] list = new String[maxStrings];
        int strcount = 0;
        int i = offset;
        int maxOffset = length + offset;
        // Each pass reads one string and moves i past its terminator. For example, the bytes
        // "ab\0cd\0" with maxStrings 2 give "ab", then i = 3, then "cd", then i = 6, so strcount
        // reaches 2. The loop stops early when the record's bytes run out.
        for (strcount = 0; strcount < maxStrings && i < maxOffset; strcount += 1) {
            int strStart = i;
            int strEnd = strStart;
            // The terminator search is bounded by the end of the whole array, not by maxOffset, so
            // a last string with no terminator runs on into the bytes after the record.
            while (strEnd < data.length && data[strEnd] != 0) {
                strEnd += 1;
            }
            list[strcount] = decodeString(data, strStart, strEnd - strStart);
            i = strEnd + 1;
        }
        // Fewer strings than categoryCount, for example one string when two are expected, is
        // reported as a malformed array. With maxStrings 0 an empty array is returned.
        if (strcount != maxStrings) {
            throw new IOException("Invalid category string array!");
        }
        return list;
    }
}

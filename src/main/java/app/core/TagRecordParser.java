package app.core;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public final class TagRecordParser extends ZipIndexBase {
    public ArrayList<TagRecord> entries;
    private TagRecord current;
    private int tagFirst,
                tagSecond,
                tagThird,
                tagRangeStart,
                tagRangeEnd,
                tagFourth,
                tagFifth,
                tagSixth,
                tagSeventh,
                tagEighth,
                tagNinth;

    TagRecordParser(File file, CString.CaseTable options) throws IOException {
        super(file, options);

        // assign with default values
        tagFirst = 0x0101;
        tagSecond = 0x0102;
        tagThird = 0x0103;
        tagRangeStart = 0x0201;
        tagRangeEnd = 0x027F;
        tagFourth = 0x0301;
        tagFifth = 0x0302;
        tagSixth = 0x0303;
        tagSeventh = 0x0401;
        tagEighth = 0x0402;
        tagNinth = 0x0403;

        // Collect the entries; only those with a positive length are kept.
        entries = new ArrayList<>(recordCount);

        // Read all the entries.
        for (int i = 0; i < recordCount; i++) {
            // A fresh record per index, so no column value carries over from the previous record.
            current = new TagRecord();
            loadRecord(i);

            // Determine if an entry should be kept.
            if (current.length > 0) {
                entries.add(current);
            }
        }

        // Reset the working record.
        current = new TagRecord();

        // Sort by sort key.
        Collections.sort(entries);
    }

    @Override
    final void onColumnIndexed(int column, int index) {
    }

    /**
     * onColumnLoaded: stores the value of a loaded column into the current record
     *
     * @param tag is the column tag
     * @param offset is the start of the value in the buffer
     * @param byteLength is the length of the value in the buffer
     * @param buffer is a byte array
     * @throws IOException
     */
    @Override
    final void onColumnLoaded(int tag, int offset, int byteLength, byte[] buffer) throws IOException {
        long value;

        // Tags 0x0201 to 0x027F map to columns 0 to 126, e.g. 0x0205 gives column 4. Only columns
        // 0 to 15 are stored. Values of zero or less are skipped, leaving 0.
        if (tag >= 0x0201 && tag <= 0x027F) {
            value = readVarInt(buffer, offset, byteLength);

            int columnNumber = tag - 0x0201;

            if (columnNumber < 16 && value > 0) {
                // columnValues is only big enough to hold 16 separate values.
                // Column is 0-mapped array
                if (columnNumber < 16) {
                    current.columnValues[columnNumber] = (int) value;
                }
            }

            return;
        }

        // Tags not listed are ignored. The (int) casts keep only the low 32 bits.
        switch (tag) {
            case 0x0101: {
                value = readVarInt(buffer, offset, byteLength);
                current.width = (int) value;
                break;
            }
            case 0x0102: {
                value = readVarInt(buffer, offset, byteLength);
                current.sortKey = (int) value;
                break;
            }
            case 0x0103: {
                value = readVarInt(buffer, offset, byteLength);
                current.length = (int) value;
                break;
            }
            case 0x0301: {
                value = readVarInt(buffer, offset, byteLength);
                current.offset = (int) value;
                break;
            }
            case 0x0302: {
                value = readVarInt(buffer, offset, byteLength);
                current.size = (int) value;
                break;
            }
            case 0x0303: {
                current.type = slice(buffer, offset, byteLength);
                break;
            }
            case 0x0401: {
                value = readVarInt(buffer, offset, byteLength);
                // The flag is true only for exactly 1. Any other value clears it, overriding the
                // default.
                current.flagA = (value == 1);
                break;
            }
            case 0x0402: {
                value = readVarInt(buffer, offset, byteLength);
                current.flagB = (value == 1);
                break;
            }
            case 0x0403: {
                value = readVarInt(buffer, offset, byteLength);
                current.flagC = (value == 1);
                break;
            }
        }
    }

    @Override
    public final int getRecordCount() {
        // Counts only the kept entries, which can be fewer than recordCount.
        return entries.size();
    }

    /**
     * A single record, ordered by its sort key.
     */
    public static final class TagRecord implements Comparable {
        public CString type;
        public int offset,
                   sortKey,
                   length,
                   width,
                   size;
        public boolean flagA,
                       flagB,
                       flagC;
        int[] columnValues;

        /**
         * Defaults used when a record has no flag column: flagA true, flagB false, flagC true.
         */
        public TagRecord() {
            columnValues = new int[16];
            flagA = true;
            flagB = false;
            flagC = true;
        }

        @Override
        public final int compareTo(Object other) {
            TagRecord otherTagRecord = (TagRecord) other;
            // Ascending by sortKey.
            return Integer.compare(sortKey, otherTagRecord.sortKey);
        }
    }
}

/*
 * Parses a record file and keeps the counts and the 16-slot sub index found in it. The superclass
 * constructor reads every record and calls readRecord for each one, so these fields are filled
 * during super(...), before this constructor's body runs.
 */
package app.core;

import java.io.File;
import java.io.IOException;

/**
 * Reads the name counts and the sub index stored in the records of a name file.
 *
 */
public final class NameIndex extends RecordFileReader {
    /**
     * These fields have no initializers. One added here would run after super(...) and overwrite
     * what readRecord stored.
     */
    public int totalCount;
    public int lastNames;
    public int firstNames;
    public int groups;
    public int categories;
    public int extras;
    public int[] subIndex;

    /**
     * @param file DB file.
     * @param caseTable caseTable.
     * @throws IOException when database cannot be read.
     */
    NameIndex(File file, CString.CaseTable caseTable) throws IOException {
        super(file, caseTable);
        // Makes sure subIndex is a 16-slot array even when the file had no sub index records.
        if (subIndex == null) {
            subIndex = new int[0x10];
        }
    }

    @Override
    final void readRecord(int id, int startPos, int length, byte[] data) throws IOException {
        int index;
        switch (id) {
            case 257:
                totalCount = readInt(data, startPos, length);
                break;
            case 513:
                lastNames = readInt(data, startPos, length);
                break;
            case 514:
                firstNames = readInt(data, startPos, length);
                break;
            case 515:
                groups = readInt(data, startPos, length);
                break;
            case 769:
                categories = readInt(data, startPos, length);
                break;
            case 1025:
                extras = readInt(data, startPos, length);
                break;
            default:
                // Ids 2304 to 2319 fill subIndex slots 0 to 15, so id 2307 goes to slot 3. Other
                // unknown ids are ignored, and a repeated id keeps its last value.
                if (id >= 2304 && id < 2304 + 0x10) {
                    // The array is allocated here because readRecord runs inside super(...),
                    // before the constructor's own check.
                    if (subIndex == null) {
                        subIndex = new int[0x10];
                    }
                    if ((index = id - 2304) < 0x10) {
                        subIndex[index] = readInt(data, startPos, length);
                    }
                }
                break;
        }
    }

    @Override
    public final String toString() {
        return "LastNames = " + lastNames;
    }
}

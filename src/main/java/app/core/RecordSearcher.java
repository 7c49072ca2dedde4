package app.core;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;

public final class RecordSearcher {

    /** The contents of a ContactsSortable object that is to be searched */
    public ContactsSortable   database;
    /** The encoding used for the strings created by this searcher */
    public CString.CaseTable encoding;
    /** The prefix replacement table used when searching with smart replace */
    public SmartReplacer      normalizer;


    /**
     * Construct a new instance to search records in the given database.
     */
    public RecordSearcher (ContactsSortable database) {
        this.database   = database;
        this.encoding   = this.database.db.fileSource;
        // Stays null until a smart replace search loads it in findMatches.
        this.normalizer = null;
    }


    /**
     * Compares two strings without regard to case and returns the
     * index that the comparison reports back.
     * <p/>
     * @param    rec1                  A string to be compared
     * @param    rec2                  A string to be compared
     * <p/>
     * @return    the index filled in by the comparison
     */
    public static int compareRecords (CString rec1, CString rec2) {
        // The comparison writes a position into offset[0], and that position is returned, not the
        // sign of the comparison. 999 is passed where other calls pass the search length.
        int[] offset = new int[]{0};
        rec1.compareCaselessWithIndex (rec2,999, offset);
        return offset[0];
    }


    /**
     * Puts a leading "0" in front of a number that starts with a single
     * digit between 1 and 9, also after a leading "E ".
     *
     * @param    number        The number as it exists in the DB
     * <p/>
     * @return   A new CString holding the normalized number
     */
    static public CString normalizeNumberPrefix (CString number) {

        StringBuffer finalValue = new StringBuffer (number.toString());

        // Starts with a digit between 1 and 9
        if (
            (finalValue.length() > 0)
            &&
            ((finalValue.charAt (0) >= '1') && (finalValue.charAt (0) <= '9'))
        )
        {
            // Only a single leading digit gets the "0"
            if (
                (finalValue.length() == 1)
                ||
                (finalValue.charAt (1) < '0')
                ||
                (finalValue.charAt (1) > '9')
            )
            {
                // Example: "7" becomes "07" and "7A" becomes "07A", while "12" is left unchanged.
                finalValue.insert (0, '0');
            }
        }

        // Starts with "E " followed by a digit between 1 and 9
        else if (
            (finalValue.length() > 2)
            &&
            (Character.toUpperCase (finalValue.charAt (0)) == 'E')
            &&
            (finalValue.charAt (1) == ' ')
            &&
            ((finalValue.charAt (2) >= '1') && (finalValue.charAt (2) <= '9'))
        )
        {
            if (
                (finalValue.length() == 3)
                ||
                (finalValue.charAt (3) < '0')
                ||
                (finalValue.charAt (3) > '9')
            )
            {
                // The 0 goes after "E ", so "E 5" becomes "E 05" and "e 5x" becomes "e 05x", while
                // "E 12" is unchanged.
                finalValue.insert (2, '0');
            }
        }

        // Anything else is returned unmodified
        return new CString (number.table, finalValue.toString());
    }


    /**
     * Looks up a single search term in the name index and sets the
     * {@code alignment} bit for every record with an entry that starts
     * with the term.
     * A binary search first finds any matching entry, then two more
     * binary searches find the first and the last matching entry.
     *
     * @param    task          The task running the search
     * @param    prefix        The search term to be compared to the entries
     * @param    searchKeys    An array of bit fields, one per record
     *                         sort position
     * @param    alignment     The bit of the current search term
     * @param    smartReplace  Whether the prefix replacement table is applied
     *                         to the term and to the entries
     * @param    startIndex    Selects the index used with smart replace
     *
     * @return   true if any entry matched
     */
    public final boolean matchAndMarkRange (
        SearchAdapter.SearchTask task,
        CString         prefix,
        byte[]             searchKeys,
        byte               alignment,
        boolean            smartReplace,
        int                startIndex
    ) {

        if (smartReplace && (normalizer != null)) {
            // The prefix is replaced before its length is taken below, so searchLength and
            // validLength are lengths of the replaced term.
            prefix = this.normalizer.replace (prefix);
        }

        int[] sortIds;

        // With smartReplace set but no table loaded, the plain index 25 and caseless comparison
        // are used instead.
        if (smartReplace && (this.normalizer != null)) {
            // Index 30, selected by the start index; not retried once loading failed
            if ((this.database.db.pairIds == null) && !this.database.db.thumbnailsFailed) {
                // Cached on the shared db: startIndex only matters for the first load. Later calls
                // with another startIndex reuse this array.
                this.database.db.pairIds = ContactIndexReader.readAll (ContactFile.fileFor (this.database.db.dbDir, 30, startIndex + 0x40));
            }

            if ((this.database.db.pairIds == null)) {
                // A failed load is remembered, so later smart searches skip the load and return
                // false at once.
                this.database.db.thumbnailsFailed = true;
            }
            sortIds = this.database.db.pairIds;
        } else {
            // Index 25
            if (this.database.db.titleIds == null) {
                this.database.db.titleIds = ContactIndexReader.readAll (ContactFile.fileFor (this.database.db.dbDir, 25, 0));
            }
            sortIds = this.database.db.titleIds;
        }

        // Without an index there is nothing to match
        if (sortIds == null) {
            // Without an index nothing can be matched, so no bits are set.
            return false;
        }

        int startPosition = 0, anchorPosition;
        int endPosition   = sortIds.length - 1;
        int matchPosition = 0;
        boolean foundAny = false;
        CString rec;
        int searchLength = prefix.computeLength();
        int validLength = prefix.computeLength();

        // Find any entry that starts with the prefix
        while (true) {
            // Upper middle of the range; writing it as start plus half the width keeps start + end
            // from overflowing int. Example: start 0, end 9 gives 5.
            matchPosition = startPosition + ((endPosition - startPosition + 1) >> 1);
            int potentialSortId = sortIds [matchPosition];
            rec = readName(potentialSortId);

            int compare;
            // Entries are made caseless and replaced, then compared exactly. The prefix must
            // therefore already be caseless, as findMatches provides.
            if (smartReplace && (this.normalizer != null)) {
                CString rec2 = rec.caselessCopy();
                rec = this.normalizer.replace (rec2);
                compare = prefix.compareExactLimit (rec, validLength);
            } else
                compare = prefix.compareCaselessWithIndex (rec, searchLength, null);

            if (compare == 0) {
                foundAny = true;
                break;
            }

            // Done with search on the full search target length without finding
            if (startPosition == endPosition) {
                break;
            }

            if (compare < 0) {
                endPosition = matchPosition - 1;
            } else {
                startPosition = matchPosition + 1;
            }
            if (startPosition > endPosition) {
                break;
            }
        }

        // Find the exact edges of the matching entries in the list
        //
        if (foundAny && !task.isCancelled()) {

            // Invariant: anchorPosition always points at a matching entry, and everything before
            // startPosition sorts below the prefix. When the loop ends, startPosition is the first
            // match.
            anchorPosition = matchPosition; // first match = no higher than this point

            // Loop to find exact beginning position of match
            while (startPosition < anchorPosition) {
                // Lower middle: when anchorPosition is startPosition + 1 the middle must be
                // startPosition, or anchorPosition = middle would never shrink. Example: start 4,
                // anchor 5 gives middle 4.
                int middle = startPosition + ((anchorPosition - startPosition) >> 1);
                rec = readName(sortIds [middle]);

                int compare;
                if (smartReplace && (this.normalizer != null)) {
                    CString rec2 = rec.caselessCopy();
                    rec = this.normalizer.replace (rec2);
                    compare = prefix.compareToLimit (rec, searchLength);
                } else {
                    compare = prefix.compareToIgnoreCaseLimit (rec, searchLength);
                }

                if (compare == 0) {
                    anchorPosition = middle;
                    continue;
                }

                if (compare > 0) {
                    startPosition = middle + 1;
                    continue;
                }

                // The entries are not in the expected order
                Logger2.log ("TEST_SEARCH", "Programming Error 1: Search - " + prefix + " < " + rec);
                Error e = new Error ("Programming Error 1: Searching [" + this.database.toString() + "]  " + prefix + " < " + rec + " (smartReplace = " + smartReplace + ")");
                FirebaseCrashlytics.getInstance().recordException(e);

                // Moving the anchor below middle keeps the loop shrinking, so it still ends on
                // badly ordered entries. The edge found may then be off.
                anchorPosition = middle - 1;
            }

            // Loop to find exact ending position of match, starting at the known match point
            while (matchPosition < endPosition) {
                // Upper middle: when matchPosition and endPosition are neighbours, the middle must
                // land on endPosition, or matchPosition = middle would repeat forever. Example:
                // match 4, end 5 gives middle 5.
                int middle = matchPosition + ((endPosition - matchPosition + 1) >> 1);
                int potentialSortId = sortIds [middle];
                rec = readName(sortIds [middle]);

                int compare;
                if (smartReplace && (this.normalizer != null)) {
                    CString rec2 = rec.caselessCopy();
                    rec = this.normalizer.replace (rec2);
                    compare = prefix.compareToLimit (rec, searchLength);
                } else {
                    compare = prefix.compareToIgnoreCaseLimit (rec, searchLength);
                }

                if (compare == 0) {
                    matchPosition = middle;
                    continue;
                }
                if (compare < 0) {
                    endPosition = middle - 1;
                    continue;
                }

                // The entries are not in the expected order
                Logger2.log ("TEST_SEARCH", "Programming Error 2: Search - " + prefix + " > " + rec + ", temp = " + potentialSortId);
                Error e = new Error ("Programming Error 2: Searching [" + this.database.toString() + "]  " + prefix + " > " + rec + ", temp = " + potentialSortId + " (smartReplace = " + smartReplace + ")");
                FirebaseCrashlytics.getInstance().recordException(e);
                // Moving matchPosition past middle keeps the loop advancing, so it ends even when
                // entries are out of order.
                matchPosition = middle + 1;
            }

            // Now start at the top of the range of items and mark the range
            //
            for
            (
                ; (startPosition <= endPosition);
                ++startPosition
            )
            {
                // Map the record number to a scrolling position
                // The map could return -1 if not found in the set
                int recordSortOrder = this.database.mapPosition (sortIds[startPosition] >>> 8);

                // Set the appropriate bit for the element in the list
                if ((recordSortOrder >= 0) && (recordSortOrder < searchKeys.length))
                    searchKeys [recordSortOrder] |= alignment;
            }
        }

        return foundAny;
    }


    /**
     * Get a single name out of the field given by an encoded index entry.
     * <p/>
     * @param    recordNameNumber     A number representation in this format:
     *                                recordNum: the bits above the lowest 8
     *                                recordFieldNumber: 4-bits next
     *                                recordNameNumber: 4-bits at the lower-bit end
     * <p/>
     * @return The name, or an empty string if it could not be read
     */
    private CString readName (int recordNameNumber) {
        // Example: entry 0x12345 gives record 0x123 (291), field 4 and name 5. Field numbers
        // outside 0 to 3 leave the empty string.
        int            recordNum =   recordNameNumber >>> 8;
        int            recordFieldNumber = (recordNameNumber >>> 4) & 0xF;
        int            recordNameNum = recordNameNumber & 0xF;
        CString.CaseTable fileSource   = this.encoding;
        CString              nameStr  = new CString (fileSource, new byte[1], 0, 0, (short) 0);
        CString              badStr   = new CString (fileSource, new byte[1], 0, 0, (short) 0);
        LookupResult      result;

        try {
            result = this.database.getRow (recordNum, null , true);
            // if could not get result, return empty
            if (result == null) {
                return nameStr;
            }

            switch (recordFieldNumber) {
                case 0:
                    nameStr = this.database.db.readEmail (result);
                    break;
                case 1:
                    nameStr = this.database.db.readAddress (result);
                    break;
                case 2:
                    nameStr = this.database.db.readBirthday (result);
                    break;
                case 3:
                    nameStr = this.database.db.readName (result);
                    break;
            }

            // The field is split into its single names
            CString[] stringArray = nameStr.split ();

            // A name number past the end of the split field throws. The catch below then returns
            // an empty string.
            nameStr = stringArray [recordNameNum];
        }
        catch (Exception e) {
            nameStr = new CString (fileSource, new byte[1], 0, 0, (short) 0);
        }

        // return name
        return nameStr;
    }


    /**
     * Searches the address index for each of the first four terms of the
     * search text and fills an ArrayList with the sort positions of the
     * records that matched all of them.
     *
     * @param    task         The task encasing the search run
     * @param    searchText   The search text, terms separated
     * @param    results      An array list of integers to be filled with
     *                        record sort positions
     * <p/>
     * @return    the number of matching records, 0 if the task was cancelled
     */
    public final int findMatches (
        SearchAdapter.SearchTask task,
        CString       searchText,
        ArrayList   results
    ) {
        int matchCount = 0;
        // Case-insensitive copy of the search text
        CString caseless = searchText.caselessCopy ();
        // Break the search line into separate elements in a table
        CString[] strTable = caseless.split ();
        // At most four terms are searched, one bit each
        int maxTerms = Math.min (strTable.length, 4);
        int i, resultStart;

        // One array element per record
        int maxKeys = this.database.db.dbVersion;
        // The array of search key results, where each bit represents
        // a search term that was found in the record
        byte[] searchKeys = new byte[maxKeys];
        Arrays.fill (searchKeys, (byte) 0x00);
        // The bit of the current term, and the mask shifted along with it
        byte   alignment = 1, alignAdjust = -1;

        // Search for each search term
        //
        for (i = 0; i < maxTerms; ++i) {

            // Each term sets its own bit in searchKeys, for every record whose address holds a
            // part starting with it.
            markByAddress (task, strTable[i], searchKeys, alignment);

            // Shift the current search key's bit field in preparation for the next search term
            alignment   <<= 1;
            alignAdjust <<= 1;

            // Don't want to waste more time if search was cancelled...
            if (task.isCancelled()) {
                return 0;
            }
        }

        // The bits of all searched terms
        alignment = (byte) ~alignAdjust;
        resultStart = 0;

        for (i = 0; i < maxKeys; ++i) {

            // Find all the records that contained all the terms
            if (searchKeys[i] == alignment) {

                results.add (resultStart++, i);
                matchCount += 1;
            }
        }

        if (task.isCancelled()) {
            return 0;
        }

        return matchCount;
    }


    /**
     * Looks up a single search term in the address index and sets the
     * {@code alignment} bit for every record with an entry that starts
     * with the term.
     * A binary search first finds any matching entry, then two more
     * binary searches find the first and the last matching entry.
     *
     * @param    task         The task running the search
     * @param    prefix       The search term to be compared to the entries
     * @param    searchKeys   An array of bit fields, one per record
     *                        sort position
     * @param    alignment    The bit of the current search term
     * <p/>
     * @return    true if any entry matched
     */
    private boolean markByAddress
    (
        SearchAdapter.SearchTask task,
        CString       prefix,
        byte[]              searchKeys,
        byte                alignment
    ) {
        if (this.database == null) {
            return false;
        }
        if (this.database.db == null) {
            return false;
        }

        // Index 26
        if (this.database.db.recordKeys == null) {
            // Loaded once and kept on the db for later searches.
            this.database.db.recordKeys = ContactIndexReader.readAll (ContactFile.fileFor (this.database.db.dbDir, 26, 0));
        }

        int[] sortIds = this.database.db.recordKeys;

        int startPosition = 0, anchorPosition;
        int endPosition   = sortIds.length - 1;
        int matchPosition = 0;
        int compare;
        boolean foundAny = false;
        CString rec;
        int searchLength = prefix.computeLength();

        // Find any entry that starts with the prefix
        while (true) {
            matchPosition = startPosition + ((endPosition - startPosition + 1) >> 1);
            int potentialSortId = sortIds [matchPosition];
            rec = readAddress (potentialSortId);

            compare = prefix.compareCaselessWithIndex (rec, searchLength, null);

            if (compare == 0) {
                foundAny = true;
                break;
            }

            // Done with search on the full search target length without finding
            if (startPosition == endPosition) {
                break;
            }

            if (compare < 0) {
                endPosition = matchPosition - 1;
            } else {
                startPosition = matchPosition + 1;
            }
            if (startPosition > endPosition) {
                break;
            }
        }

        // Find the exact edges of the matching entries in the list
        //
        if (foundAny && !task.isCancelled()) {

            anchorPosition  = matchPosition; // first match = no higher than this point

            // Loop to find exact beginning position of match
            while (startPosition < anchorPosition) {
                int middle = startPosition + ((anchorPosition - startPosition) >> 1);
                rec = readAddress (sortIds [middle]);

                compare = prefix.compareToIgnoreCaseLimit (rec, searchLength);

                if (compare == 0) {
                    anchorPosition = middle;
                    continue;
                }

                if (compare > 0) {
                    startPosition = middle + 1;
                    continue;
                }

                // The entries are not in the expected order
                Logger2.log ("TEST_SEARCH", "Programming Error 3: Search - " + prefix + " < " + rec);
                Error e = new Error ("Programming Error 3: Searching [" + this.database.toString() + "]  " + prefix + " < " + rec + " (type = address)");
                FirebaseCrashlytics.getInstance().recordException(e);

                anchorPosition = middle - 1;
            }

            // Loop to find exact ending position of match, starting at the known match point
            while (matchPosition < endPosition) {
                int middle = matchPosition + ((endPosition - matchPosition + 1) >> 1);
                rec = readAddress (sortIds [middle]);

                compare = prefix.compareToIgnoreCaseLimit (rec, searchLength);

                if (compare == 0) {
                    matchPosition = middle;
                    continue;
                }
                if (compare < 0) {
                    endPosition = middle - 1;
                    continue;
                }

                // The entries are not in the expected order
                Logger2.log ("TEST_SEARCH", "Programming Error 4: Search - " + prefix + " > " + rec);
                Error e = new Error ("Programming Error 4: Searching [" + this.database.toString() + "]  " + prefix + " > " + rec + " (type = address)");
                FirebaseCrashlytics.getInstance().recordException(e);
                matchPosition = middle + 1;
            }

            // Now start at the top of the range of items and mark the range
            //

            for
            (
                ; (startPosition <= endPosition);
                ++startPosition
            )
            {
                // Map the record number to a scrolling position
                int recordSortOrder = this.database.mapPosition ((sortIds[startPosition] >>> 8));

                // Set the appropriate bit for the element in the list
                if ((recordSortOrder >= 0) && (recordSortOrder < searchKeys.length))
                    searchKeys[recordSortOrder] |= alignment;
            }

        }

        return foundAny;
    }


    /**
     * Read a single part of an address field given by an encoded
     * index entry.
     *
     * @param    addrIndex    Encoded bit-addressing
     *                        recordNum: 24-bits above the lowest 8
     *                        addrFieldNumber: 3-bits
     *                        addrSubNumber:   3-bits
     * <p/>
     * @return   The part, or an empty string if it could not be read
     */
    private CString readAddress (int addrIndex) {
        // Example: entry 0x12345 gives record 0x123, field (0x45 >> 3) & 7 = 0 and part 0x45 & 7 =
        // 5. Bits 6 and 7 are ignored.
        int            recordNum        = (addrIndex >> 8) & 0xFFFFFF;
        int            recordFieldNumber = (addrIndex >> 3) & 0x07;
        int            recordNameNum       = addrIndex & 0x07;
        CString.CaseTable fileSource   = this.encoding;
        CString              nameStr  = new CString (fileSource, new byte[1], 0, 0, (short) 0);
        CString              badStr   = new CString (fileSource, new byte[1], 0, 0, (short) 0);
        LookupResult      result;
        LookupResult      test   = new LookupResult();

        try {
            result = this.database.getRow (recordNum, test, true);
            // if could not get result, return empty
            if (result == null) {
                return nameStr;
            }

            switch (recordFieldNumber) {
                case 0:
                    badStr = this.database.db.readGroup (result);
                    break;
                case 1:
                    badStr = this.database.db.readPhoto (result);
                    break;
                case 2:
                    badStr = this.database.db.readNotes (result);
                    break;
                case 3:
                    badStr = this.database.db.readAvatar (result);
                    break;
            }

            // The field is split into its parts
            CString[] stringArray = badStr.split ();
            int position = recordNameNum;
            // A part number past the end of the split field throws. The catch below turns that
            // into an empty string.
            nameStr = stringArray [position];
        }
        catch (Exception e) {
            nameStr = new CString (fileSource, new byte[1], 0, 0, (short) 0);
        }

        // return name
        return nameStr;
    }


    /**
     * Searches the name and address indexes for each of the first four
     * terms of the search text and fills an ArrayList with the sort
     * positions of the records that matched all of them.
     *
     * @param    task         The task encasing the search run
     * @param    searchText   The search text, terms separated
     * @param    results      An array list of integers to be filled with
     *                        record sort positions
     * @param    smartReplace Whether the names are also searched with the
     *                        prefix replacement table
     * @param    startIndex   Selects the replacement table and the index
     *                        used with smart replace
     * <p/>
     * @return    the number of matching records, 0 if the task was cancelled
     */
    public final int findMatches (
        SearchAdapter.SearchTask task,
        CString       searchText,
        ArrayList   results,
        boolean     smartReplace,
        int         startIndex
    ) {
        int matchCount = 0;
        // Case-insensitive copy of the search text
        CString caseless = searchText.caselessCopy ();

        // The replacement table is loaded once
        if (smartReplace && (this.normalizer == null)) {
            // Only the first startIndex seen picks the table. Later calls keep that table whatever
            // startIndex they pass.
            this.normalizer = this.database.db.readThumbnail (startIndex);
        }

        // Break the search line into separate elements in a table
        CString[] strTable = caseless.split ();
        // At most four terms are searched, one bit each
        int maxTerms = Math.min (strTable.length, 4);
        int i, resultStart;

        // One array element per record
        int maxKeys = this.database.db.dbVersion;
        // The array of search key results, where each bit represents
        // a search term that was found in the record
        byte[] searchKeys = new byte[maxKeys];
        Arrays.fill (searchKeys, (byte) 0x00);
        // The bit of the current term, and the mask shifted along with it
        byte   alignment = 1, alignAdjust = -1;

        for (i = 0; i < maxTerms; ++i) {

            CString term = strTable[i];

            // Empty terms are only looked up in the addresses
            if (term.computeLength() > 0) {
                matchAndMarkRange (task, term, searchKeys, alignment, false, 0);
                if (smartReplace) {
                    matchAndMarkRange (task, term, searchKeys, alignment, true, startIndex);
                }
            }
            // Addresses are searched for every term, even for empty ones.
            markByAddress (task, term, searchKeys, alignment);

            // Shift the current search key's bit field in preparation for the next search term
            alignment   <<= 1;
            alignAdjust <<= 1;

            // Don't want to waste more time if search was cancelled...
            if (task.isCancelled()) {
                return 0;
            }
        }

        // The bits of all searched terms
        alignment = (byte) ~alignAdjust;
        // Example with 3 terms: alignAdjust is 11111000 after the shifts, so the mask is 00000111.
        // With no terms it stays all ones and the mask is 0, so every position is a match.
        resultStart = 0;

        for (i = 0; i < maxKeys; ++i) {

            // Find all the records that contained all the terms
            if (searchKeys[i] == alignment) {

                // Positions are added in ascending order at the front of the list, before any
                // entries it already held.
                results.add (resultStart++, i);
                matchCount += 1;
            }
        }

        // Positions are already in results when this check fails, so a cancel here returns 0 with
        // results filled.
        if (task.isCancelled()) {
            return 0;
        }

        return matchCount;
    }


    /**
     * Reads the field that belongs to the current sort order of the
     * database and returns it in {@code matchInfo}.
     *
     * @param    index       The record to read from
     * @param    matchInfo   Updated with the field read, or null
     * <p/>
     * @return  2 to 4 for the field that was read, 5 if none was read
     */
    public final int fetchFieldValue
    (
        LookupResult           index,
        CString.CStringRef  matchInfo
    ) {

        // The return value tells which field was read for this sort order. A sort order without a
        // case here, or no filled field, gives 5 and a null value. matchInfo must not be null.
        switch (this.database.sortOrder) {
            case 0:
                if (index.last > 0) {
                    matchInfo.value = this.database.db.readEmail (index);
                    return 2;
                }
                if (index.bits > 0) {
                    matchInfo.value = this.database.db.readAddress (index);
                    return 3;
                }
                break;
            case 1:
                if (index.last > 0) {
                    matchInfo.value = this.database.db.readEmail (index);
                    return 2;
                }
                if (index.code > 0) {
                    matchInfo.value = this.database.db.readBirthday (index);
                    return 3;
                }
                if (index.bits > 0) {
                    matchInfo.value = this.database.db.readAddress (index);
                    return 4;
                }
                break;
            case 4:
                if (index.window > 0) {
                    matchInfo.value = this.database.db.readName (index);
                    return 2;
                }
                if (index.last > 0) {
                    matchInfo.value = this.database.db.readEmail (index);
                    return 3;
                }
                break;
            case 3:
                if (index.count3 > 0) {
                    // The phone field gets the same leading 0 as normalizeNumberPrefix, so "7" is
                    // returned as "07".
                    matchInfo.value = normalizeNumberPrefix(this.database.db.readPhoto (index));
                    return 2;
                }
                break;
            case 2:
                if (index.tableA [0] > 0) {
                    CString.CaseTable fileSource = this.encoding;
                    String str = Long.toString (this.database.db.getRecordKey (index, 0));
                    matchInfo.value = new CString (fileSource, str);
                    return 2;
                }
                break;
        }

        matchInfo.value = null;
        return 5;
    }


    /**
     * Moves the cursor {@code maxSkip} steps in the given direction and
     * stores the position reached in {@code cursor}.
     * <p/>
     * @param    cursor        Input starting value, and result after moving
     * @param    maxSkip       The number of steps to move
     * @param    previous      The step; 1 moves towards the end of the list
     * <p/>
     * @return 0 on success, 0x202 if the cursor is already past the end when
     *         moving forward, 0x215 if the list ended first
     */
    public final int navigateIndex (
        int[]         cursor,
        int           maxSkip,
        int           previous
    ) {

        int index = cursor [0];
        int result = 0x202;

        // if the cursor is past the end of the list, moving forward is not possible
        if (index >= this.database.count) {
            if (previous == 1) {
                return result;
            }
            // Moving backward from past the end starts at the last record.
            index = this.database.count - 1;
        }

        if (index < 0) {
            index = 0;
        }

        int moveUp;

        if (previous == 1) {
            // moveUp limits the loop to the records left in the direction of travel. Example:
            // count 10, index 3 gives 7 forward and 4 backward.
            moveUp = this.database.count - index;
        } else {
            moveUp = index + 1;
        }


        // Keep moving until the steps are used up or there are no more
        // records in that direction
        while (moveUp-- != 0)
        {
            cursor [0] = index;

            if (maxSkip == 0) {
                return 0;
            }

            --maxSkip;
            // Example: count 10, cursor 3, maxSkip 2, step 1 stops with cursor 5 and returns 0.
            // With maxSkip 10 the cursor stops at 9 and 0x215 is returned.
            index += previous;
        }

        result = 0x215; // Done with loop, list ended

        return result;
    }


    /**
     * Searches for the range of records whose email field starts with the
     * prefix given, and stores the first and last sort position of that
     * range in {@code indexResult}.
     *
     * @param    prefix             The term to search; a single item
     * @param    indexResult        Receives the first and the last position
     * <p/>
     * @return    true on a match, false if no match exists in the db
     */
     public final boolean findPrefixRange (
        CString    prefix,
        int[]         indexResult
    ) {
        boolean prefixFound = false;
        CString caseless = prefix.caselessCopy();

        char testChar;
        if (0 >= caseless.computeLength()) {
            testChar = '\0';
        } else {
            testChar = caseless.table.chars [caseless.bytes [0] & 0xFF];
        }

        int startPosition = -1;
        int endPosition   = -1;

        // Only the first 256 characters have an entry in the letter table
        if ((testChar >= '\0') && (testChar <= '\u00ff')) {

            // Index 17: first entry of each letter
            if (this.database.db.extraIds == null) {
                this.database.db.extraIds = ContactIndexReader.readAll (ContactFile.fileFor (this.database.db.dbDir, 17, 0));
            }

            int[] letterStarts = this.database.db.extraIds;
            int i = letterStarts [testChar];
            int recordCount = this.database.db.dbVersion;

            // Move forward to first entry of the letter that is in the list
            for (; (i < recordCount) && ((startPosition = this.database.mapPosition (i)) == -1); i++) {}

            // The list does not contain any records starting with this letter
            if (startPosition == -1) {
                return false;
            }

            // Move back from the start of the next letter to the last entry that is in the list
            int last;
            // The next letter's start entry is read as well, so the table needs an entry one past
            // the letter. Example: next letter starts at 120, so the search back begins at 119.
            if (((last = letterStarts [testChar + 1]) > 0) && (last != -1)) {
                last--;
            }
            // Walks back to the last record of the letter that is in the list.
            for (; (last >= startPosition) && ((endPosition = this.database.mapPosition (last)) == -1); last--) {}

            if ((endPosition != -1) && (startPosition <= endPosition)) {

                int targetLength;

                // If only one letter in search, the letter range is the result
                if ((targetLength = caseless.computeLength()) == 1) {
                    indexResult [0] = startPosition;
                    indexResult [1] = endPosition;
                    return true;
                }

                LookupResult recordResult = new LookupResult();
                int matchPosition;

                do {
                    matchPosition = startPosition + ((endPosition - startPosition + 1) >> 1);
                    // Here getRow gets a sort position within the letter range. A null row ends
                    // the search with no match.
                    recordResult = this.database.getRow (matchPosition, recordResult, false);
                    if (recordResult == null) {
                        break;
                    }

                    int compare;
                    if ((compare = caseless.compareCaselessWithIndex (this.database.db.readEmail (recordResult), targetLength, null)) == 0) {
                        prefixFound = true;
                        break;
                    }

                    // Done with search on the full search target length without finding
                    if (startPosition == endPosition) {
                        break;
                    }

                    if (compare < 0) {
                        endPosition = matchPosition - 1;
                    } else {
                        startPosition = matchPosition + 1;
                    }
                } while (startPosition <= endPosition);

                if (prefixFound) {

                    // Find the top boundary
                    //
                    int anchorPosition = matchPosition; // first match = no higher than this point

                    while (startPosition < anchorPosition)
                    {
                        int middle = startPosition + ((anchorPosition - startPosition) >> 1);
                        recordResult = this.database.getRow (middle, recordResult, false);
                        // A null row stops narrowing, so the edge stored is the one reached so
                        // far.
                        if (recordResult == null) {
                            break;
                        }

                        CString findRecord = this.database.db.readEmail (recordResult);

                        int compare;
                        if ((compare = caseless.compareCaselessWithIndex (findRecord, targetLength, null)) == 0) {
                            anchorPosition = middle;
                            continue;
                        }

                        if (compare > 0) {
                            startPosition = middle + 1;
                            continue;
                        }

                        // The records are not in the expected order
                        Logger2.log ("TEST_SEARCH", "Programming Error 5: Search - " + caseless + " > " + findRecord);
                        Error e = new Error ("Programming Error 5: Searching [" + this.database.toString() + "]  " + caseless + " > " + findRecord + " (type = treo)");
                        FirebaseCrashlytics.getInstance().recordException(e);

                        anchorPosition = middle - 1;
                    }

                    indexResult [0] = startPosition;

                    // Find the bottom boundary, starting at the known match point
                    //
                    while (matchPosition < endPosition)
                    {
                        int middle = matchPosition + ((endPosition - matchPosition + 1) >> 1);
                        recordResult = this.database.getRow (middle, recordResult, false);
                        if (recordResult == null) {
                            break;
                        }

                        CString findRecord = this.database.db.readEmail (recordResult);

                        int compare;
                        if ((compare = caseless.compareToIgnoreCaseLimit (findRecord, targetLength)) == 0) {
                            matchPosition = middle;
                            continue;
                        }
                        if (compare < 0) {
                            endPosition = middle - 1;
                            continue;
                        }

                        // The records are not in the expected order
                        Logger2.log ("TEST_SEARCH", "Programming Error 6: Search - " + caseless + " > " + findRecord);
                        Error e = new Error ("Programming Error 6: Searching [" + this.database.toString() + "]  " + caseless + " > " + findRecord + " (type = treo)");
                        FirebaseCrashlytics.getInstance().recordException(e);
                        matchPosition = middle + 1;
                    }

                    indexResult [1] = endPosition;
                    return prefixFound;
                }

                return prefixFound;
            }

            return false;
        }

        return false;
    }


}

/*
 * Loads every record of a columnar index file into memory when constructed, then serves the
 * records by position. Each column value arrives through onColumnLoaded, keyed by a tag. The index
 * tag carries a number. The city, state, zip and lon tags carry ids that are resolved through a
 * second IndexReader. The county tag carries a string read inline. Resolved strings are cached by
 * id, so records with the same id share one CString object.
 */
package app.core;

import android.util.SparseArray;

import java.io.File;
import java.io.IOException;

public final class CityStateZipReader extends ZipIndexBase {
    private SparseArray<CString> cache;
    private IndexReader reader;
    private Record current;
    private int index;
    private Record[] records;
    private int indexTag = 0x101;
    private int cityTag = 0x201;
    private int stateTag = 0x301;
    private int zipTag = 0x401;
    private int countyTag = 0x501;
    private int lonTag = 0x601;

    CityStateZipReader(File file, File dataFile, CString.CaseTable table) throws IOException {
        super(file, table);
        reader = new IndexReader(dataFile, table);
        cache = new SparseArray<>(recordCount);
        records = new Record[recordCount];

        // onColumnLoaded writes into current, so a fresh Record is set before each loadRecord call
        // and is kept in records afterwards.
        for(int i = 0; i < recordCount; ++i) {
            current = new Record();
            loadRecord(i);
            records[i] = current;
        }

        // A spare Record stops any later column callback from changing the last stored record.
        current = new Record();
    }

    public static final class Record {
        CString countyData;
        CString cityData;
        CString stateData;
        CString zipData;
        CString lonData;
        int index;
    }

    @Override
    final void onColumnLoaded(int tag, int data_start, int data_bytecount, byte[] data) throws IOException {
        switch(tag) {
            case 0x101: {
                current.index = readVarInt(data, data_start, data_bytecount);
                break;
            }
            case 0x201: {
                current.cityData = readEntry(data, data_start, data_bytecount);
                break;
            }
            case 0x301: {
                current.stateData = readEntry(data, data_start, data_bytecount);
                break;
            }
            case 0x401: {
                current.zipData = readEntry(data, data_start, data_bytecount);
                break;
            }
            case 0x501: {
                current.countyData = readString(data, data_start, data_bytecount);
                break;
            }
            case 0x601: {
                current.lonData = readEntry(data, data_start, data_bytecount);
                break;
            }
        }
    }

    @Override
    final void onColumnIndexed(int tag, int count) {
        // Only the index column's count is kept; any other tag is ignored.
        switch(tag) {
            case 0x101: {
                index = count;
                break;
            }
        }
    }

    @Override
    final int getRecordCount() {
        return records.length;
    }

    final Record getRecord(int index) {
        // An index at or past the end logs an error and returns a new empty Record instead of
        // throwing.
        if (records.length <= index) {
            Logger2.error("CityStateZipReader", "Error: _data length = " + records.length + ", index = " + index);
            return new Record();
        } else {
            return records[index];
        }
    }

    /**
     * An id missing from the data file maps to an empty CString (zero length over a one-byte
     * array), which is cached like a found one, so each id is looked up at most once.
     */
    private CString readEntry(byte[] raw, int pos, int bytes) throws IOException {
        int data_id = readVarInt(raw, pos, bytes);
        CString str = cache.get(data_id);
        if(str == null) {
            if(reader.lookup(data_id) == null) {
                str = new CString(reader.options, new byte[1], 0, 0, (short) 0);
            } else {
                str = new CString(reader.options, reader.data, 0, reader.data.length, (short) 0);
            }

            cache.put(data_id, str);
        }

        return str;
    }
}

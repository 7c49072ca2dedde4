/*
 * Loads each record of an indexed file into a Record, keeps those with a positive startOffset, and
 * sorts them by sortKey. onColumnLoaded writes each loaded column into current. The constructor
 * replaces current with a fresh Record before each load.
 */
package app.core;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/** Parses a file containing a set of records. */
public final class RecordFile extends ZipIndexBase {
  /** Describes a single record in a record file */
  public static final class Record implements Comparable {
    public int startOffset;
    public int sortKey;
    public int endOffset;

    public int valueSize;
    int ordinal;

    public int checksum;
    public CString payload;

    @Override
    public final int compareTo(Object other) {
      // Sorts ascending by sortKey: keys 3 and 7 compare negative, so 3 comes first.
      final Record otherRecord = (Record) other;
      return Integer.compare(sortKey, otherRecord.sortKey);
    }
  }

  public ArrayList<Record> records;

  RecordFile(File file, CString.CaseTable options) throws IOException {
    super(file, options);
    records = new ArrayList(recordCount);
    // Records whose startOffset stays at 0 or below are dropped.
    for (int i = 0; i < recordCount; i++) {
      this.current = new Record();
      loadRecord(i);
      if (current.startOffset > 0) records.add(current);
    }
    // A fresh Record here means later loads cannot overwrite a record already stored.
    this.current = new Record();
    Collections.sort(records);
  }

  private int titleTag = 257;
  private int urlTag = 258;
  private int summaryTag = 259;
  private int endOffsetTag = 513;
  private int lengthTag = 769;
  private int keyTag = 770;
  private int hashTag = 771;

  private Record current;

  @Override
  final void onColumnIndexed(int name, int value) {

  }

  @Override
  final void onColumnLoaded(int name, int start, int end, byte[] blockData) throws IOException {
    // Column ids 257 to 771 fill ordinal, sortKey, startOffset, endOffset, valueSize, checksum and
    // payload in that order, and any other id is ignored.
    switch (name) {
      case 257:
        current.ordinal = readInt(blockData, start, end);
        return;
      case 258:
        current.sortKey = readInt(blockData, start, end);
        return;
      case 259:
        current.startOffset = readInt(blockData, start, end);
        return;
      case 513:
        current.endOffset = readInt(blockData, start, end);
        return;
      case 769:
        current.valueSize = readInt(blockData, start, end);
        return;
      case 770:
        current.checksum = readInt(blockData, start, end);
        return;
      case 771:
        current.payload = slice(blockData, start, end);
        return;
      default:
        return;
    }
  }

  @Override
  public final int getRecordCount() {
    // Returns 0 while records is unset.
    if (records == null) return 0;
    return records.size();
  }
}

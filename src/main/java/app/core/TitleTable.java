/*
 * Table read through ZipIndexBase, whose constructor runs first. This constructor then walks every
 * record: for each one it sets a fresh current entry, calls loadRecord, and stores the filled
 * entry in buckets. onColumnLoaded fills current by column tag, so current must be set before each
 * loadRecord call.
 */
package app.core;

import java.io.File;
import java.io.IOException;

public final class TitleTable extends ZipIndexBase {

	private TitleEntry current;

	TitleTable(File file, CString.CaseTable titleCaseTable)
			throws IOException {
		super(file, titleCaseTable);

		for (int i = 0; i < recordCount; i++) {
			current = new TitleEntry();
			loadRecord(i);
			buckets[i] = current;
		}
		// Leaves current as a blank entry, so later column callbacks cannot overwrite the last
		// stored record.
		current = new TitleEntry();
	}

	public final static class TitleEntry {
		CString name;
		CString value;
		int hash;
		int length;
	}

	@Override
	final void onColumnLoaded(int columnTag, int columnOffset, int fieldLength,
			byte[] fieldBytes) throws IOException {
		// Tags 257, 513, 769 and 1025 fill hash, value, name and length, and other tags are
		// ignored.
		switch (columnTag) {
		case 257:
			current.hash = readInt(fieldBytes, columnOffset, fieldLength);
			break;
		case 513:
			current.value = readString(fieldBytes, columnOffset, fieldLength);
			break;
		case 769:
			current.name = readString(fieldBytes, columnOffset, fieldLength);
			break;
		case 1025:
			current.length = readInt(fieldBytes, columnOffset, fieldLength);
			break;
		}
	}

	@Override
	final void onColumnIndexed(int columnTag, int fieldId) {
		// Only tag 257 is tracked, and the field id it reports is kept in lastIndex.
		switch (columnTag) {
		case 257:
			lastIndex = fieldId;
			break;
		}
	}

	@Override
	final int getRecordCount() {
		// Equals recordCount as it was when buckets was allocated.
		return buckets.length;
	}

	private int lastIndex;
	private int TAG_FIRST = 257, TAG_SECOND = 513,
			TAG_THIRD = 769, TAG_FOURTH = 1025;
	/**
	 * Instance field initializers run after super() returns, so this array is sized by the
	 * recordCount the base constructor leaves behind.
	 */
	TitleEntry[] buckets = new TitleEntry[this.recordCount];

}

/*
 * Reads records from an indexed file through ZipIndexBase, where every stored byte except zero and
 * the key itself is XORed with a key equal to the base class's indexSize. Each loadRecord replaces
 * currentRecord, and the column callback fills its fields by tag, resolving string columns through
 * a separate string-table file. The record's encoding group comes from the index table, keyed by
 * its sizeBytes. The integer, long and slice readers undo the XOR on a copy before passing the
 * bytes to the base implementations.
 */
package app.core;

import java.io.File;
import java.io.IOException;

public final class MessageFileReader extends ZipIndexBase {
    /**
     * Replaced at the start of every loadRecord, even one that fails.
     */
    EventRecord2 currentRecord;

    private int tagId = 0x101;
    private int tagName = 0x102;
    private int tagTimestamp = 0x201;
    private int tagSequence = 0x301;
    private int tagFlag = 0x302;
    /**
     * Tags from tagListStart to tagListEnd inclusive are list entries, handled before the switch.
     */
    private int tagListStart = 0x401;
    private int tagListEnd = 0x4ff;
    private int tagDataOffset = 0x501;
    private int tagDataLength = 0x502;
    private int tagCount = 0x601;
    private int tagIndex = 0x602;
    private int tagExtra = 0x603;

    private IndexReader stringTable;
    private IndexTable indexTable;
    /**
     * Taken from indexSize once the base constructor has run.
     */
    private int xorKey;

    MessageFileReader(File f, File stringTable, File indexTable, CString.CaseTable options) throws IOException {
        super(f, options);
        this.stringTable = new IndexReader(stringTable, options);
        this.indexTable = new IndexTable(indexTable, options);
        this.xorKey = this.indexSize;
    }

    /**
     * An IOException counts as a failed load. On failure, or when no group exists for sizeBytes,
     * the record gets a new default IndexTable.Group, so encoding is never null after this
     * returns.
     */
    @Override
    final boolean loadRecord(int position) {
        currentRecord = new EventRecord2();
        boolean success = false;
        try {
            success = super.loadRecord(position);
        } catch (IOException ignored) {
        }

        if (success) {
            currentRecord.encoding = this.indexTable.groups.get(currentRecord.sizeBytes);
        }

        if (currentRecord.encoding == null) {
            currentRecord.encoding = new IndexTable.Group();
        }

        return success;
    }

    @Override
    final void onColumnLoaded(int tag, int offset, int size, byte[] raw) throws IOException {
        long read;
        // Any tag in the list range adds its value to eventIds when positive; zero and negative
        // values are dropped, and the switch is skipped.
        if(tag >= tagListStart && tag <= tagListEnd) {
            if(((read = readLong(raw, offset, size)) > 0)) {
                currentRecord.eventIds.add(read);
            }
            return;
        }

        switch (tag) {
            // The decimal cases equal the hex tags declared above: 257 is 0x101, 258 is 0x102, 513
            // is 0x201, 769 is 0x301 and 770 is 0x302.
            case 257:
                currentRecord.sizeBytes = readVarInt(raw, offset, size);
                break;
            case 258:
                currentRecord.attempts = readVarInt(raw, offset, size);
                break;
            case 513:
                // Only a positive value replaces eventTimeMs, so a zero column keeps the earlier
                // value.
                if((read = readLong(raw, offset, size)) > 0) {
                    currentRecord.eventTimeMs = read;
                }
                break;
            case 769:
                currentRecord.sequence = readVarInt(raw, offset, size);
                break;
            case 770:
                // Any nonzero value counts as sent.
                currentRecord.sent = readVarInt(raw, offset, size) != 0;
                break;
            case 0x501:
                currentRecord.source = readString(raw, offset, size);
                break;
            case 0x502:
                currentRecord.destination = readString(raw, offset, size);
                break;
            case 0x601:
                currentRecord.flags = readVarInt(raw, offset, size);
                break;
            case 0x602:
                currentRecord.priority = readVarInt(raw, offset, size);
                break;
            case 0x603:
                currentRecord.retryCount = readVarInt(raw, offset, size);
                break;

        }
    }

    /**
     * The column holds a varint position into the string table. The string runs up to the first
     * zero byte, or to the block's end if there is none, and slice then removes the XOR. Example:
     * a five-byte block whose third byte is zero gives a two-byte string.
     */
    CString readString(byte[] raw, int offset, int length) throws IOException {
        int position = readVarInt(raw, offset, length);
        byte[] stringBlock = stringTable.lookup(position);
        int stringLength = 0;
        for (int len = stringBlock.length; stringLength < len; stringLength++) {
            if (stringBlock[stringLength] == 0) {
                break;
            }
        }

        CString result = this.slice(stringBlock, 0, stringLength);
        return result;
    }

    @Override
    final CString slice(byte[] raw, int offset, int length) {
        // Example with a key of 5: byte 3 becomes 6, while 0 and 5 are copied as they are. Because
        // the key byte is skipped, no stored byte decodes to zero, so a zero terminator sits at
        // the same place before and after decoding.
        byte[] decoded = new byte[length];
                for (int i = 0; i < length; i++) {
                    int value = raw[offset + i];
                    if (value != 0 && value != xorKey) {
                        decoded[i] = ((byte) (value ^ xorKey));
                    } else {
                        decoded[i] = (byte) value;
                    }
                }

        return super.slice(decoded, 0, length);
    }

    @Override
    final int readVarInt(byte[] raw, int offset, int length) throws IOException {
        byte[] decoded = new byte[length];
        int i;
        for (i = 0; i < length; i++) {
            int value = raw[offset + i];
            if (value != 0 && value != xorKey) {
                value ^= xorKey;
            }

            decoded[i] = (byte) value;
        }

        return super.readVarInt(decoded, 0, length);
    }

    @Override
    final long readLong(byte[] raw, int offset, int length) throws IOException {
        byte[] decoded = new byte[length];
        for (int i = 0; i < length; i++) {
            int value = raw[offset + i];
            if (value != 0 && value != xorKey) {
                value ^= xorKey;
            }

            decoded[i] = (byte) value;
        }

        return super.readLong(decoded, 0, length);
    }

    @Override
    final int readInt(byte[] raw, int offset, int length) throws IOException {
        byte[] decoded = new byte[length];
        for (int i = 0; i < length; i++) {
            int value = raw[offset + i];
            if (value != 0 && value != xorKey) {
                value = value ^ xorKey;
            }

            decoded[i] = (byte) value;
        }

        return super.readInt(decoded, 0, length);
    }

    private int lastIntValue;

    @Override
    final void onColumnIndexed(int tag, int length) {
        switch (tag) {
            case 0x101:
                lastIntValue = length;
                break;
        }

    }
}

package app.core;

import java.io.File;
import java.io.IOException;

/**
 * Reads a file made of a little-endian header followed by records padded to 4 bytes.
 * Each record is handed to readRecord.
 *
 */
public abstract class RecordFileReader extends FileBackedBuffer {
    private int version;
    private int extraCount;
    private int blockSize = 256;

    /**
     * Reads the whole file and parses its records.
     *
     * @throws IOException when the file cannot be read or its header is invalid.
     */
    RecordFileReader(File file, CString.CaseTable caseTable) throws IOException {
        super(file, caseTable);
        //Get data.
        byte[] data = new byte[length];
        try {
            this.file.readFully(data);
        } finally {
            this.file.close();
            this.file = null;
        }
        //Read the header.
        if (data.length < 12) {
            throw new IOException("Invalid header!");
        }
        int headPtr = 0;
        // The header is six 16-bit little-endian words: marker, version, first record offset,
        // record header size, record count and extra count.
        boolean littleEndian = (((data[headPtr++] & 0xFF) | ((data[headPtr++] & 0xFF) << 8)) == 0xFEFF);
        if (!littleEndian) {
            throw new IOException("Supports only little-endian!");
        }
        version = ((data[headPtr++] & 0xFF) | ((data[headPtr++] & 0xFF) << 8));
        // Only major version 1 is accepted and the low byte is free. For example, 0x0102 passes
        // and 0x0200 fails.
        if ((version & 0xFF00) != 0x0100) {
            throw new IOException("Invalid version!");
        }
        int mainHeadPtr = ((data[headPtr++] & 0xFF) | ((data[headPtr++] & 0xFF) << 8));
        int recordSize = ((data[headPtr++] & 0xFF) | ((data[headPtr++] & 0xFF) << 8));
        int recordCount = ((data[headPtr++] & 0xFF) | ((data[headPtr++] & 0xFF) << 8));
        extraCount = ((data[headPtr++] & 0xFF) | ((data[headPtr++] & 0xFF) << 8));
        for (int i = 0; i < recordCount; i++) {
            // Keeps the record's 2-byte id and 2-byte length inside the array.
            if (mainHeadPtr < 0 || mainHeadPtr > data.length - 4) {
                throw new IOException("Invalid record offset!");
            }
            int recordId = ((data[mainHeadPtr] & 0xFF) | ((data[mainHeadPtr + 1] & 0xFF) << 8));
            int recordLength = ((data[mainHeadPtr + 2] & 0xFF) | ((data[mainHeadPtr + 3] & 0xFF) << 8));
            // Record data starts recordSize bytes after the record's start. A length of 5 then
            // advances 8 bytes past startPos.
            int startPos = mainHeadPtr + recordSize;
            // Written as a subtraction so that a large length cannot overflow the sum.
            if (startPos > data.length || recordLength > data.length - startPos) {
                throw new IOException("Invalid record length!");
            }
            // Runs inside the constructor, before subclass field initializers, so any subclass
            // field it sets must have no initializer.
            readRecord(recordId, startPos, recordLength, data);
            //Record data is padded to a multiple of 4 bytes.
            mainHeadPtr = startPos + (((recordLength + 3) >> 2) << 2);
        }
    }

    void readRecord(int id, int startPos, int length, byte[] data) throws IOException {

    }
}

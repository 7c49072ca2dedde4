/*
 * Read-only RandomAccessFile that parses a header and then treats the data offset as position
 * zero. The constructor reads the byte-order marker, version, data offset, index size, record
 * count, record size and a 4-byte checksum. After that, seek, getFilePointer and length are all
 * shifted by the data offset.
 */
package app.core;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class OffsetRandomAccessFile extends RandomAccessFile {
    private int blockSize = 256;
    private boolean bigEndian;
    private int checksum;
    private int dataOffset;
    private int indexSize;
    private int recordCount;
    private int recordSize;
    private int version;

    public OffsetRandomAccessFile(File file) throws IOException {
        super(file, "r");
        // Byte order comes from the first two bytes read big-endian: 65279 selects big-endian for
        // the fields that follow, and any other value selects little-endian.
        this.bigEndian = (readUnsignedShort() == 65279);
        this.version = readEndianShort(this.bigEndian);
        // The high byte must be 1. Version 259 gives 259 & 65280 = 256 and passes, while 512
        // fails, and the file is closed before the exception is thrown.
        if ((this.version & 65280) != 256) {
            close();
            throw new IOException("Invalid version!");
        }
        this.dataOffset = readEndianShort(this.bigEndian);
        this.indexSize = readEndianShort(this.bigEndian);
        this.recordCount = readEndianShort(this.bigEndian);
        this.recordSize = readEndianShort(this.bigEndian);
        final boolean endian = this.bigEndian;
        final int ch1 = read();
        final int ch2 = read();
        final int ch3 = read();
        final int ch4 = read();
        if ((ch1 | ch2 | ch3 | ch4) < 0) {
            throw new EOFException();
        }
        // In little-endian order, the bytes 0x78, 0x56, 0x34, 0x12 give 0x12345678.
        if (endian)
        	this.checksum = (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + ch4;
        else
        	this.checksum = (ch2 << 8) + ch1 + (ch3 << 16) + (ch4 << 24);
        // The overridden seek adds dataOffset, so this lands on the first data byte, which is why
        // it must run after dataOffset is read.
        seek(0);
    }

    @Override
    public final void seek(long offset) throws IOException {
        super.seek(this.dataOffset + offset);
    }

    @Override
    public final long getFilePointer() throws IOException {
        return super.getFilePointer() - ((long) this.dataOffset);
    }

    @Override
    public final long length() throws IOException {
        return super.length() - ((long) this.dataOffset);
    }

	private int readEndianShort(boolean bigEndian) throws IOException {
		final int ch1 = read();
        final int ch2 = read();
        if ((ch1 | ch2) < 0) {
            throw new EOFException();
        }
		if (bigEndian)
			return (ch1 << 8) + ch2;
		else
			return (ch2 << 8) + ch1;
	}
}

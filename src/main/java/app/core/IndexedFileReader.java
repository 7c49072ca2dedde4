/*
 * Reads a little-endian file of fixed-size records. The constructor parses a 12-byte header giving
 * version, data offset, record size and record count, and each read method then seeks to that data
 * offset. Reads share the file handle and synchronize on it.
 */
package app.core;

import java.io.File;
import java.io.IOException;

public final class IndexedFileReader extends FileBackedBuffer {
	private int supportedVersion = 256;
	int version;
	private int dataOffset;
	private int recordSize;
	private int recordCount;
	private byte[] recordBuffer;

	IndexedFileReader(File inputFile) throws IOException {
		super(inputFile, null);
		
		byte[] header = new byte[12];
		file.read(header);
		// byte-order mark 0xFEFF read as little-endian
		boolean littleEndian = (((header[1] & 0xFF) << 8 | header[0] & 0xFF)
				& 0xFFFF) == 65279;
		if (!littleEndian) {
			file.close();
			throw new IOException("Supports only little-endian!");
		}
		// The check below accepts a version only when its high byte is 1, so 0x0100 through 0x01FF
		// pass; the file is closed before throwing.
		version = ((header[3] & 0xFF) << 8 | header[2] & 0xFF);
		if ((version & 0xFF00) != 256) {
			file.close();
			throw new IOException("Invalid version!");
		}
		dataOffset = ((header[5] & 0xFF) << 8 | header[4] & 0xFF);

		recordSize = ((header[7] & 0xFF) << 8 | header[6] & 0xFF);
		recordCount = readInt(header, 8, 4);
		recordBuffer = new byte[recordSize];
	}

	final int readRecord(int index) {
		if (index >= recordCount)
			return -1;
		
		int offset = index * recordSize;
		try {
			synchronized (file) {
				file.seek(dataOffset + offset);
				// recordBuffer is shared by every call, so the read and its decoding both stay
				// inside the lock.
				file.read(recordBuffer);
				
				return readVarInt(recordBuffer, 0, recordSize);
			}
		} catch (IOException ioe) {
		}
		// Reached on an I/O error; an index at or past recordCount also gives -1.
		return -1;
	}

	final byte[] readRawTable() {
		byte[] table = new byte[recordCount * recordSize];
		try {
			synchronized (file) {
				file.seek(dataOffset);
				file.read(table);
			}
			return table;
		} catch (IOException ioe) {
		}
		return null;
	}

	final int[] readIntTable() {
		byte[] table = new byte[recordCount * recordSize];
		try {
			synchronized (file) {
				file.seek(dataOffset);
				file.read(table);
			}
			
			return readIntArray(table, 0, table.length);
		} catch (IOException ioe) {
		}
		return null;
	}
}

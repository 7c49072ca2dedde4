/*
 * Reads a packed array of unsigned integers stored as fixed-width bit fields, lowest bit first,
 * after a 16-byte header. The header holds a version byte, the data offset, an extended flag, a
 * level count, eight widths and a little-endian 32-bit count. An instance keeps the file open and
 * fetches one value per get call by seeking to the bytes that hold it, and it accepts only
 * single-level arrays. The static readAll/decode pair loads the whole file and unpacks every value
 * in order, and it also handles up to 8 levels whose widths repeat in turn.
 */
package app.core;

import java.io.File;
import java.io.IOException;

public final class ContactIndexReader {
    private int count;
    private int levels;
    private byte[] buffer;
    private int minWidth = 5;
    OffsetRandomAccessFile file;
    private int dataOffset;
    private int[] bitWidths;
    /**
     * cumulative[i] is the sum of widths 0..i, so it marks where column i ends within a row, not
     * where it starts.
     */
    private int[] cumulative;

    private int totalBits;
    private int mask;
    private int maxLevels = 8;

    public ContactIndexReader(File file) throws IOException {
        this.file = new OffsetRandomAccessFile(file);
        byte[] headerBytes = new byte[16];
        this.file.read(headerBytes);
        this.bitWidths = new int[this.maxLevels];
        this.cumulative = new int[this.maxLevels];

        int headerIdint = headerBytes[0] & 255;
        this.dataOffset = headerBytes[1] & 255;
        boolean isExtended = headerBytes[2] != 0;
        this.levels = headerBytes[3] & 255;
        int widthStart = 4;
        this.bitWidths[0] = headerBytes[widthStart] & 255;
        int pos = widthStart + 1;
        this.bitWidths[1] = headerBytes[pos] & 255;
        pos++;
        this.bitWidths[2] = headerBytes[pos] & 255;
        pos++;
        this.bitWidths[3] = headerBytes[pos] & 255;
        pos++;
        this.bitWidths[4] = headerBytes[pos] & 255;
        pos++;
        this.bitWidths[5] = headerBytes[pos] & 255;
        pos++;
        this.bitWidths[6] = headerBytes[pos] & 255;
        pos++;
        this.bitWidths[7] = headerBytes[pos] & 255;
        pos++;
        this.count = headerBytes[pos] & 255 | (headerBytes[pos + 1] & 255) << 8 | (headerBytes[pos + 2] & 255) << 16 | (headerBytes[pos + 3] & 255) << 24;
        boolean valid = headerIdint == 1;
        // Only 1 to 8 levels pass; each failure path closes the file before throwing, so no handle
        // stays open.
        if(this.levels > 0 && this.levels <= this.maxLevels) {
            this.cumulative[0] = this.bitWidths[0];
            for(int i = 1; i < this.maxLevels; i++) {
                this.cumulative[i] = this.cumulative[i - 1] + this.bitWidths[i];
            }

            this.totalBits = this.cumulative[this.maxLevels - 1];
            if(valid && !isExtended) {
                if(this.levels != 1) {
                    this.file.close();
                    throw new IOException("Multi level Compressed Array not supported");
                } else {
                    // Java shifts an int by the count mod 32, so -1 << 32 is -1 and the usual mask
                    // would be 0; width 32 therefore gets the all-ones mask directly.
                    this.mask = (this.bitWidths[0] == 32) ? -1 : (~(-1 << this.bitWidths[0]));
                    // Five bytes: the four that end at the value's last byte, plus one before them
                    // for values that spill over.
                    this.buffer = new byte[5];
                }
            } else {
                this.file.close();
                throw new IOException("Unsupported version of Compressed Integer");
            }
        } else {
            this.file.close();
            throw new IOException("Invalid number of levels in Compressed Array");
        }
    }

    @Override
    protected final void finalize() throws Throwable {
        if(this.file != null) {
            try {
                this.file.close();
            } catch(Exception ignored) {
                // do nothing
            }

            this.file = null;
        }

        super.finalize();
    }

    public final int get(int offset) {
        // Offsets at or past count return -1, and so does a failed read.
        if(offset >= this.count) {
            return -1;
        } else {
            int col = offset % this.levels;
            int row = offset / this.levels;
            int width = this.bitWidths[col];
            int col_bits_off = this.cumulative[col];
            // Example with width 5 and the other widths 0: offset 1 gives abs_bit_off 10 (the bit
            // just past value 1), byteIndex 1, bitInByte 2, readPos -3 and bitOff 21, so word's
            // top byte is data byte 1 and shifting right by 21 yields bits 5..7 of byte 0 and bits
            // 0..1 of byte 1.
            int abs_bit_off = this.totalBits * row + col_bits_off;
            int byteIndex = abs_bit_off >>> 3;
            int bitInByte = abs_bit_off % 8;
            // readPos is chosen so the four bytes loaded into word end with the byte holding the
            // value's last bit; when that bit ends a byte exactly (bitInByte 0), it is the
            // previous byte.
            int readPos = (bitInByte != 0 ? byteIndex : byteIndex - 1) - 4;
            // bitOff counts the bits below the value in word: 32 minus the value's width and the
            // unused high bits of its last byte.
            int bitOff = 32 - ((bitInByte != 0 ? 8 - bitInByte : 0) + width);

            try {
                // Seek and read run under the file's lock, so two callers cannot interleave their
                // file positions.
                synchronized(file) {
                    file.seek(dataOffset + readPos);
                    file.read(buffer);
                }
            } catch (Exception exception) {
                return -1;
            }

            int word = buffer[1] & 255 | (buffer[2] & 255) << 8 | (buffer[3] & 255) << 16 | (buffer[4] & 255) << 24;
            int eint;
            // The else branch is taken when bitOff is negative, meaning the value starts below
            // word's lowest byte and its low bits sit in buffer[0].
            if(width + bitOff <= 32 && bitOff >= 0) {
                eint = (word >>> bitOff & mask);
            } else {
                // The value also spans the first byte of the buffer.
                int extraBits = width - (32 - (8 - bitInByte));
                eint = ((buffer[0] & 255) >>> (8 - extraBits) | word << extraBits) & mask;
            }

            return eint;
        }
    }

    public static int[] readAll(File fileIn) {
        // A null from readData makes decode fail on its first read and return null.
        return decode(readData(fileIn));
    }

    /**
     * Returns the data area of the file (all bytes after its outer header), or null when it
     * cannot be read.
     */
    static byte[] readData(File fileIn) {
        try (OffsetRandomAccessFile input = new OffsetRandomAccessFile(fileIn)) {
            byte[] data = new byte[(int) input.length()];
            input.read(data);
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decodes every value of a data area read by readData. Returns null on any error, including a
     * null or bad header or running past the end of the data.
     */
    static int[] decode(byte[] data) {
        int[] ret;
        try {
            int[] bitWidths = new int[8];
            int headerIdint = data[0] & 255;
            int dataOffset = data[1] & 255;
            boolean isExtended = data[2] != 0;
            if(headerIdint != 1 || isExtended) {
                throw new IOException("Unsupported version of Compressed Integer");
            }
            int maxLevels = data[3] & 255;
            bitWidths[0] = data[4] & 255;
            bitWidths[1] = data[5] & 255;
            bitWidths[2] = data[6] & 255;
            bitWidths[3] = data[7] & 255;
            bitWidths[4] = data[8] & 255;
            bitWidths[5] = data[9] & 255;
            bitWidths[6] = data[10] & 255;
            bitWidths[7] = data[11] & 255;
            int count = data[12] & 255 | (data[13] & 255) << 8 | (data[14] & 255) << 16 | (data[15] & 255) << 24;
            if(maxLevels <= 0 || maxLevels > 8) {
                throw new IOException("Invalid number of levels in Compressed Array");
            }

            ret = new int[count];
            // bitPos is the lowest bit of the next value within bits; offset always points at the
            // last byte loaded.
            int bitPos = 0;
            int offset = dataOffset;
            // Load the first 64 bits, little-endian.
            long bits = data[offset] & 255L;
            offset++;
            bits |= (data[offset] & 255L) << 8;
            offset++;
            bits |= (data[offset] & 255L) << 16;
            offset++;
            bits |= (data[offset] & 255L) << 24;
            offset++;
            bits |= (data[offset] & 255L) << 32;
            offset++;
            bits |= (data[offset] & 255L) << 40;
            offset++;
            bits |= (data[offset] & 255L) << 48;
            offset++;
            bits |= (data[offset] & 255L) << 56;

            if(maxLevels == 1) {
                int mask = bitWidths[0] == 32 ? -1 : (~(-1 << bitWidths[0]));
                for(int i = 0; i < count; i++) {
                    // Refilling once bitPos reaches 32 keeps more than 32 loaded bits above
                    // bitPos, enough for one value of up to 32 bits. Example with width 5: values
                    // start at bits 0, 5, ..., 30, and the next one, at 35, becomes 3 after the
                    // shift.
                    if(bitPos >= 32) {
                        // Shift out the consumed low half and load the next 32 bits on top.
                        offset++;
                        long high = (data[offset] & 255L) << 32;
                        offset++;
                        high |= (data[offset] & 255L) << 40;
                        offset++;
                        high |= (data[offset] & 255L) << 48;
                        offset++;
                        bits = high | (data[offset] & 255L) << 56 | bits >>> 32;
                        bitPos -= 32;
                    }

                    ret[i] = (int)(bits >>> bitPos) & mask;
                    bitPos += bitWidths[0];
                }
            } else {
                for(int i = 0; i < count; i++) {
                    // Widths repeat by level: with 3 levels, value i uses bitWidths[i % 3], so
                    // values 0, 3 and 6 share width 0.
                    int width = bitWidths[i % maxLevels];
                    int eint = width == 32 ? -1 : (~(-1 << width));
                    if(bitPos >= 32) {
                        offset++;
                        long high = (data[offset] & 255L) << 32;
                        offset++;
                        high |= (data[offset] & 255L) << 40;
                        offset++;
                        high |= (data[offset] & 255L) << 48;
                        offset++;
                        bits = high | (data[offset] & 255L) << 56 | bits >>> 32;
                        bitPos -= 32;
                    }

                    ret[i] = (int)(bits >>> bitPos) & eint;
                    bitPos += width;
                }
            }
        } catch (Exception e) {
            ret = null;
        }
        return ret;
    }

}

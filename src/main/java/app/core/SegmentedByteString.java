/*
 * Immutable byte string that reuses the data arrays of a buffer's segments instead of copying
 * them. The constructor walks the segments up to byteCount and records each array in a directory
 * of cumulative end offsets plus start positions. getByte, rangeEquals, hashCode and write use
 * that directory to reach bytes in place. The encoding, hashing, substring and toString methods
 * first copy everything into one flat ByteString.
 */
package app.core;

import java.util.Arrays;

final class SegmentedByteString extends ByteString {
    private transient byte[][] segments;

    /**
     * Holds two ints per segment. Entries [0, n) are the running byte total at the end of each
     * segment, and entries [n, 2n) are where each segment's data starts in its array. With a
     * 5-byte segment at pos 3 and a 4-byte segment at pos 0, the directory is {5, 9, 3, 0}.
     */
    private transient int[] directory;

    SegmentedByteString(Buffer buffer, int byteCount) {
        super(null);

        Util.checkOffsetAndCount(buffer.size, 0L, byteCount);

        int offset = 0;
        int segmentCount = 0;
        // The first pass only counts the segments needed to cover byteCount so the arrays can be
        // sized. An empty segment before that point is treated as a broken buffer.
        for (Segment s = buffer.head; offset < byteCount; s = s.next) {
            if (s.limit == s.pos) {
                throw new AssertionError("s.limit == s.pos");
            }
            offset += s.limit - s.pos;
            segmentCount++;
        }


        this.segments = new byte[segmentCount][];
        this.directory = new int[segmentCount * 2];

        offset = 0;
        int segmentIndex = 0;
        for (Segment s = buffer.head; offset < byteCount; s = s.next) {
            segments[segmentIndex] = s.data;
            offset += s.limit - s.pos;
            // The last segment may hold more bytes than needed, so its cumulative end is clamped
            // to byteCount. For example, byteCount 7 over segments of 5 and 4 bytes records ends
            // of 5 and 7.
            if (offset > byteCount) {
                offset = byteCount;
            }
            directory[segmentIndex] = offset;
            directory[segments.length + segmentIndex] = s.pos;
            // The array is now also held by this string, so the segment is flagged as shared.
            s.shared = true;
            segmentIndex++;
        }
    }

    @Override public final String base64() {
        return new ByteString(toByteArray()).base64();
    }

    @Override public final String hex() {
        return new ByteString(toByteArray()).hex();
    }

    @Override public final String utf8() {
        return new ByteString(toByteArray()).utf8();
    }

    /** See {@link ByteString#md5()}. */
    @Override public final ByteString md5() {
        return new ByteString(toByteArray()).md5();
    }

    /** See {@link ByteString#sha1()}. */
    @Override public final ByteString sha1() {
        return new ByteString(toByteArray()).sha1();
    }

    /** See {@link ByteString#sha256()}. */
    @Override public final ByteString sha256() {
        return new ByteString(toByteArray()).sha256();
    }

    @Override public final ByteString substring(int beginIndex, int endIndex) {
        return new ByteString(toByteArray()).substring(beginIndex, endIndex);
    }

    @Override public final byte getByte(int pos) {
        Util.checkOffsetAndCount(directory[segments.length - 1], pos, 1);
        // Searching for pos + 1 finds the first segment whose cumulative end exceeds pos. With
        // ends {5, 9}, pos 5 searches for 6 and misses with insertion point 1, so it reads segment
        // 1 at index 5 - 5 plus that segment's start.
        int segment = Arrays.binarySearch(directory, 0, segments.length, pos + 1);
        segment = segment >= 0 ? segment : ~segment;
        int segmentOffset = segment == 0 ? 0 : directory[segment - 1];
        int segmentPos = directory[segments.length + segment];
        return segments[segment][pos - segmentOffset + segmentPos];
    }

    @Override public final int size() {
        return directory[segments.length - 1];
    }

    @Override public final byte[] toByteArray() {
        byte[] result = new byte[directory[segments.length - 1]];
        int resultPos = 0;
        for (int s = 0, segmentCount = segments.length; s < segmentCount; s++) {
            int segmentPos = directory[segmentCount + s];
            int nextSegmentOffset = directory[s];
            int segmentSize = nextSegmentOffset - resultPos;
            System.arraycopy(segments[s], segmentPos, result, resultPos, segmentSize);
            resultPos = nextSegmentOffset;
        }
        return result;
    }

    @Override final void write(Buffer buffer) {
        int offset = 0;
        for (int s = 0, segmentCount = segments.length; s < segmentCount; s++) {
            int pos = directory[segmentCount + s];
            int limit = directory[s];

            // Each new segment views the same array from its start position, covering the bytes
            // between the previous cumulative end and this one, so no data is copied.
            Segment segment = new Segment(segments[s], pos, pos + limit - offset);
            if (buffer.head == null) {
                buffer.head = segment.prev = segment.next = segment;
            } else {
                // Link the new segment in after the current tail.
                Segment tail = buffer.head.prev;
                segment.prev = tail;
                segment.next = tail.next;
                tail.next.prev = segment;
                tail.next = segment;
            }

            offset = limit;
        }
        buffer.size += offset;
    }

    @Override public final boolean rangeEquals(
            int offset, ByteString other, int otherOffset, int byteCount) {
        if (offset < 0 || offset > size() - byteCount) return false;

        int segment = Arrays.binarySearch(directory, 0, segments.length, offset + 1);
        segment = segment >= 0 ? segment : ~segment;
        for (; byteCount > 0; segment++) {
            int segmentOffset = segment == 0 ? 0 : directory[segment - 1];
            // Each step compares the smaller of the bytes still to compare and the bytes left in
            // the segment after offset. A range that crosses a segment boundary is therefore
            // checked piece by piece.
            int segmentSize =
                    Math.min(byteCount, segmentOffset + (directory[segment] - segmentOffset) - offset);
            int segmentPos = offset - segmentOffset + directory[segments.length + segment];
            if (!other.rangeEquals(
                    otherOffset, segments[segment], segmentPos, segmentSize)) {
                return false;
            }
            offset += segmentSize;
            otherOffset += segmentSize;
            byteCount -= segmentSize;
        }

        return true;
    }

    @Override public final boolean rangeEquals(
            int offset, byte[] other, int otherOffset, int byteCount) {
        if (offset < 0 || offset > size() - byteCount
                || otherOffset < 0 || otherOffset > other.length - byteCount) {
            return false;
        }

        int segment = Arrays.binarySearch(directory, 0, segments.length, offset + 1);
        segment = segment >= 0 ? segment : ~segment;
        for (; byteCount > 0; segment++) {
            int segmentOffset = segment == 0 ? 0 : directory[segment - 1];
            int segmentSize =
                    Math.min(byteCount, segmentOffset + (directory[segment] - segmentOffset) - offset);
            int segmentPos = offset - segmentOffset + directory[segments.length + segment];
            if (!Util.rangeEquals(
                    segments[segment], segmentPos, other, otherOffset, segmentSize)) {
                return false;
            }
            offset += segmentSize;
            otherOffset += segmentSize;
            byteCount -= segmentSize;
        }

        return true;
    }

    @Override public final boolean equals(Object o) {
        if (o == this) return true;
        return o instanceof ByteString
                && ((ByteString) o).size() == directory[segments.length - 1]
                && rangeEquals(0, (ByteString) o, 0, directory[segments.length - 1]);
    }

    @Override public final int hashCode() {
        int result = hash;
        // A cached hash of zero is taken as not yet computed, so a string whose hash really is
        // zero is rehashed on every call.
        if (result != 0) return result;

        result = 1;

        int segmentOffset = 0;
        for (int s = 0, segmentCount = segments.length; s < segmentCount; s++) {
            byte[] segment = segments[s];
            int segmentPos = directory[segmentCount + s];
            int segmentLimit = directory[s];
            int segmentSize = segmentLimit - segmentOffset;
            segmentOffset = segmentLimit;
            for (int i = segmentPos, limit = segmentPos + segmentSize; i < limit; i++) {
                // Bytes are folded in order with the same 31-based formula across all segments, so
                // the result depends only on the byte sequence, not on where the segments split.
                result = 31 * result + segment[i];
            }
        }
        hash = result;
        return result;
    }

    @Override public final String toString() {
        return new ByteString(toByteArray()).toString();
    }

    /**
     * Serialization replaces this object with a flat copy, since the segment arrays and the
     * directory are transient.
     */
    private Object writeReplace() {
        ByteString out = new ByteString(toByteArray());
        return out;
    }
}

/*
 * Parses a page spec, either one integer or a bracketed comma list of values and ranges, into
 * inclusive ranges kept in input order. contains tests membership, toArray expands every range
 * into one array sized by a lazily cached count, and toString gives back the trimmed text. For
 * example "[1-3, 7, 10-]" holds 1..3, 7..7 and 10..32767.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PageRangeSet {
    private static final Pattern RANGE_PATTERN = Pattern.compile("([+-]?\\d+)-([+-]?\\d+)");
    /**
     * Holds -1 until countValues first runs; the cached value stays valid because ranges are only
     * filled in the constructor.
     */
    private int cachedCount;
    private ArrayList ranges;
    private String source;

    static final class Range {
        int end;
        int start;

        /**
         * Orders the bounds so start never exceeds end: Range(5, 2) stores 2..5.
         */
        public Range(int i, int i2) {
            this.start = i <= i2 ? i : i2;
            if (i <= i2) {
                i = i2;
            }
            this.end = i;
        }

        /**
         * Writes end - start + 1 consecutive values from offset; the caller must leave that much
         * room in the array.
         */
        public final void fillArray(int[] values, int offset) {
            int length = (this.end - this.start) + 1;
            for (int idx = 0; idx < length; idx++) {
                values[offset + idx] = this.start + idx;
            }
        }
    }

    public PageRangeSet(String value) {
        this.ranges = new ArrayList();
        this.cachedCount = -1;
        this.source = value.trim();
        if (this.source.startsWith("[") && this.source.endsWith("]")) {
            // Splits on commas with any spacing around them. Empty brackets leave one empty part,
            // which parseInt rejects with NumberFormatException.
            for (String part : this.source.substring(1, this.source.length() - 1).trim().split("\\s*,\\s*")) {
                // an open-ended range runs up to 32767
                if (part.endsWith("-")) {
                    part = part + "32767";
                }
                Matcher matcher = RANGE_PATTERN.matcher(part);
                // The pattern allows signed bounds, so "-3--1" gives -3..-1; a part without a
                // second number, such as "-5", falls to the single-value branch.
                if (matcher.find()) {
                    int rangeStart = Integer.parseInt(matcher.group(1));
                    int rangeEnd = Integer.parseInt(matcher.group(2));
                    this.ranges.add(new Range(rangeStart, rangeEnd));
                } else {
                    int singleValue = Integer.parseInt(part);
                    this.ranges.add(new Range(singleValue, singleValue));
                }
            }
            return;
        }
        // Without brackets the whole trimmed text must be one integer.
        int singleValue = Integer.parseInt(this.source);
        this.ranges.add(new Range(singleValue, singleValue));
    }

    public final boolean contains(int value) {
        Iterator it = this.ranges.iterator();
        while (it.hasNext()) {
            Range range = (Range) it.next();
            boolean inRange = false;
            // Ranges are checked in order and the first covering one returns true, so overlapping
            // ranges do not change the answer.
            if (value >= range.start && value <= range.end) {
                inRange = true;
            }
            if (inRange) {
                return true;
            }
        }
        return false;
    }

    public final int[] toArray() {
        int[] result = new int[countValues()];
        int offset = 0;
        Iterator it = this.ranges.iterator();
        while (it.hasNext()) {
            Range range = (Range) it.next();
            range.fillArray(result, offset);
            // Overlapping ranges are expanded separately, so shared values appear more than once
            // in the array.
            offset += (range.end - range.start) + 1;
        }
        return result;
    }

    private int countValues() {
        if (this.cachedCount >= 0) {
            return this.cachedCount;
        }
        this.cachedCount = 0;
        Iterator it = this.ranges.iterator();
        while (it.hasNext()) {
            Range range = (Range) it.next();
            this.cachedCount += (range.end - range.start) + 1;
        }
        return this.cachedCount;
    }

    @Override
    public String toString() {
        return this.source;
    }
}

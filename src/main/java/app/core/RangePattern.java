/*
 * Page range set that turns the pattern "-1", or no pattern at all, into the open range "[0-]".
 */
package app.core;

public final class RangePattern extends PageRangeSet {
    public RangePattern(String pattern) {
        super(pattern.equals("-1") ? "[0-]" : pattern);
    }

    public RangePattern() {
        super("[0-]");
    }
}

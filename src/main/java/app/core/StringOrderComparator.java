/*
 * Compares strings while ignoring their first four characters, and decides ties by length.
 */
package app.core;

import java.util.Comparator;

public final class StringOrderComparator implements Comparator {


    StringOrderComparator() {
    }

    // Compares character by character from index 4 on; on a tie the shorter string comes first
    @Override
    public final int compare(Object first, Object second) {
        String left = (String) first;
        String right = (String) second;
        // Both arguments must be non-null Strings, or the cast or the length call throws.
        int leftLength = left.length();
        int rightLength = right.length();
        // Strings of four or fewer characters skip the loop, so they compare by length alone.
        int min = Math.min(leftLength, rightLength);
        // For example, "ab01x" against "cd01y" gives -1 because 'x' < 'y' at index 4, while
        // "abcdz" against "wxyzz" gives 0.
        for (int i = 4;i < min;i++)
        {
            char c1 = left.charAt(i);
            char c2 = right.charAt(i);
            if (c1 != c2) {
                if (c1 < c2) {
                    return -1;
                }
                return 1;
            }
        }
        if (leftLength != rightLength) {
            if (leftLength < rightLength)
                return -1;
            return 1;
        }
        return 0;
    }
}

package app.core;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders map entries by their value, as text.
 */
final class ValueComparator implements Comparator<Map.Entry> {
    @Override
    public final int compare(Map.Entry left, Map.Entry right) {
        return String.valueOf(left.getValue()).compareTo(String.valueOf(right.getValue()));
    }
}

/*
 * Maps each of three Priority values to an int code (DEFAULT 0, VERY_LOW 1, HIGHEST 2) and back.
 * The static block fills the EnumMap first and then builds the reverse SparseArray from it, so the
 * two directions always agree. Each lookup direction throws when a value is not in the table.
 */
package app.core;

import android.util.SparseArray;

import java.util.EnumMap;

public final class PriorityMapping {
    private static SparseArray<Priority> Ꮧ = new SparseArray<>();
    private static EnumMap<Priority, Integer> ʋ = new EnumMap<>(Priority.class);

    static {
        ʋ.put(Priority.DEFAULT, Integer.valueOf(0));
        ʋ.put(Priority.VERY_LOW, Integer.valueOf(1));
        ʋ.put(Priority.HIGHEST, Integer.valueOf(2));
        // The reverse table is built from the forward map's entries, so a code added to ʋ is
        // reachable from both lookups without a second edit.
        for (Priority priority : ʋ.keySet()) {
            Ꮧ.append(ʋ.get(priority).intValue(), priority);
        }
    }

    /**
     * Turns an int code back into its Priority; for example, 2 gives HIGHEST, and any code outside
     * 0 to 2 throws IllegalArgumentException.
     */
    public static Priority Ꮧ(int i) {
        Priority result = Ꮧ.get(i);
        if (result != null) {
            return result;
        }
        throw new IllegalArgumentException("Unknown Priority for value " + i);
    }

    /**
     * Turns a Priority into its int code; a Priority constant with no entry in ʋ throws
     * IllegalStateException.
     */
    public static int Ꮧ(Priority priority) {
        Integer result = ʋ.get(priority);
        if (result != null) {
            return result;
        }
        throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
    }
}

/*
 * Merges flag ints into one bitmask with OR, and splits a mask back into the known flags in the
 * fixed order of the table below.
 */
package app.core;

public final class BitFlags {
    private static int[] flagValues = new int[]{2, 1, 4, 8};

    public static int combine(int[] flags) {
        int result = 0;
        if (flags == null) {
            return 0;
        }
        for (int flag : flags) {
            result |= flag;
        }
        return result;
    }

    /**
     * Counts the matches first so the array is sized exactly. For mask 7 the result is [2, 1, 4],
     * in table order.
     */
    static int[] splitFlags(int mask) {
        int count = 0;
        for (int flag : flagValues) {
            count += (mask & flag) == flag ? 1 : 0;
        }
        int[] result = new int[count];
        count = 0;
        for (int flag : flagValues) {
            if ((mask & flag) == flag) {
                result[count++] = flag;
            }
        }
        return result;
    }
}

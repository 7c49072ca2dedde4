package app.core;

/**
 * Decodes the compressed int arrays of a location's index files, as read by
 * ContactFile.readIndex.
 */
public final class IntArrays {

    private IntArrays() {
    }

    /**
     * Returns the values of a compressed int array's data area, or null when data is null or
     * not a valid array.
     */
    public static int[] decode(byte[] data) {
        return ContactIndexReader.decode(data);
    }
}

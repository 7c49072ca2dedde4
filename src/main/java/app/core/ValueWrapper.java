package app.core;

/**
 * Wraps a {@link CString} together with an index
 *
 * <p>
 * The wrapper's string form is the string form of the wrapped value.
 * </p>
 */
final class ValueWrapper
{
    /**
     * Value to be represented
     */
    protected CString value;

    /**
     * Index paired with the value
     */
    int index;

    /**
     * Creates a wrapper for {@link #value}
     *
     * @param value The {@link #value} to represent
     * @param index The {@link #index} to represent
     */
    public ValueWrapper(CString value, int index)
    {
        this.value = value;
        this.index = index;
    }

    /**
     * Wrapper used to export wrapped data
     *
     * @return The String representation of the wrapped source
     */
    @Override
    public final String toString()
    {
        // Throws NullPointerException when value is null. The index takes no part in the string,
        // so wrappers differing only by index print the same.
        return value.toString();
    }
}

package app.core;

/**
 * Holds a shared instance and the shared empty value.
 */
public final class AbsentHolder<R> implements ValueSource<R> {

    /**
     * Every type parameter shares the same empty value; the cast in absent() is unchecked.
     */
    public static final AbsentHolder<?> INSTANCE = new AbsentHolder<>();
    private static final EmptyValue<?> EMPTY = new EmptyValue<>();

    /**
     * Returns the shared empty value.
     */
    @SuppressWarnings("unchecked")
    public static <R> EmptyValue<R> absent() {
        return (EmptyValue<R>) EMPTY;
    }
}

/*
 * Synchronized list of class-to-encoder pairs, searched in registration order; registering a class
 * again adds an entry rather than replacing one.
 */
package app.core;

import java.util.ArrayList;

/**
 * Contains all registered encoders.
 */
public final class EncoderRegistry {

    private final ArrayList entries;

    public EncoderRegistry() {
        entries = new ArrayList<>();
    }

    public final synchronized <Z> void register(Class<Z> dataClass, Encoder<Z> encoder) {
        entries.add(new EncoderEntry(dataClass, encoder));
    }

    /**
     * Returns the first registered encoder whose class equals dataClass or is a supertype of it,
     * or null if none matches: after registering Object and then String, a String lookup gets the
     * Object encoder.
     */
    public final synchronized <Z> Encoder<Z> findEncoder(Class<Z> dataClass) {
        int size = entries.size();
        int i = 0;
        Encoder found = null;
        while (i < size) {
            EncoderEntry entry = (EncoderEntry) entries.get(i);
            if (entry.type.isAssignableFrom(dataClass)) {
                found = entry.encoder;
            } else {
                ++i;
                continue;
            }

            break;
        }

        return found;
    }

    static final class EncoderEntry<T> {

        final Class<T> type;
        final Encoder<T> encoder;

        EncoderEntry(Class<T> type, Encoder<T> encoder) {
            super();
            this.type = type;
            this.encoder = encoder;
        }
    }
}

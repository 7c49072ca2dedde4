/*
 * Stateless singleton Transformer that passes a Cursor to EventStoreDatabase.access$3200 and
 * returns the result; apply casts its argument, so any non-Cursor object throws
 * ClassCastException.
 */
package app.core;

import android.database.Cursor;

final class CursorReader implements Transformer {
    private static final CursorReader INSTANCE = new CursorReader();

    private CursorReader() {
    }

    public static CursorReader getInstance() {
        return INSTANCE;
    }

    @Override
    public final Object apply(Object obj) {
        return EventStoreDatabase.access$3200((Cursor) obj);
    }
}

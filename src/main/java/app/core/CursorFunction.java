/*
 * Singleton mapper that casts its argument to a Cursor and returns what CursorConverter.fromCursor
 * builds from it; any other argument type throws ClassCastException.
 */
package app.core;

import android.database.Cursor;

final class CursorFunction implements ValueMapper {

    private static final CursorFunction INSTANCE = new CursorFunction();

    private CursorFunction() {}

    public static CursorFunction getInstance() {
        return INSTANCE;
    }

    @Override
    public final Object apply(Object cursor) {
        return CursorConverter.fromCursor((Cursor) cursor);
    }
}

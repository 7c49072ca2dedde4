/*
 * Stateless singleton Transformer that moves a Cursor to its next row and returns the boxed
 * moveToNext result.
 */
package app.core;

import android.database.Cursor;

final class MoveToNextFunction implements Transformer {
    private static final MoveToNextFunction INSTANCE = new MoveToNextFunction();

    private MoveToNextFunction() {}

    public static MoveToNextFunction getInstance() {
        return INSTANCE;
    }

    @Override
    public final Object apply(Object obj) {
        return ((Cursor) obj).moveToNext();
    }
}

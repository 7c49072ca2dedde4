/*
 * Stateless Transformer that turns a Cursor into a CursorRecord by handing it to
 * CursorRecord.fromCursor, shared through the single INSTANCE that getInstance returns.
 */
package app.core;

import android.database.Cursor;

final class CursorMapper2 implements Transformer<Cursor, CursorRecord> {
    private static final CursorMapper2 INSTANCE = new CursorMapper2();

    private CursorMapper2() {
    }

    public static CursorMapper2 getInstance() {
        return INSTANCE;
    }

    @Override
    public final CursorRecord apply(Cursor cursor) {
        return CursorRecord.fromCursor(cursor);
    }
}

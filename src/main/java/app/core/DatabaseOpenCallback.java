/*
 * Stateless singleton DatabaseCreateListener whose one eagerly created instance forwards each
 * onDatabaseOpen to the static DatabaseHelper.onOpened.
 */
package app.core;

import android.database.sqlite.SQLiteDatabase;

final class DatabaseOpenCallback implements DatabaseHelper.DatabaseCreateListener {
    private static final DatabaseOpenCallback INSTANCE;

    static {
        INSTANCE = new DatabaseOpenCallback();
    }

    private DatabaseOpenCallback() {
        super();
    }

    public static DatabaseOpenCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public final void onDatabaseOpen(SQLiteDatabase db) {
        DatabaseHelper.onOpened(db);
    }
}

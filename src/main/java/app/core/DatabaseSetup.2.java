package app.core;

import android.database.sqlite.SQLiteDatabase;

/**
 * Stateless singleton. On database creation it runs the migration of an older database when one is
 * needed.
 */
final class DatabaseSetup implements DatabaseHelper.DatabaseCreateListener {
    private static final DatabaseSetup INSTANCE = new DatabaseSetup();

    private DatabaseSetup() {
    }

    public static DatabaseSetup getInstance() {
        return INSTANCE;
    }

    @Override
    public final void onCreate(final SQLiteDatabase database) {
        DatabaseHelper.migrateOldDatabaseIfNeeded(database);
    }
}

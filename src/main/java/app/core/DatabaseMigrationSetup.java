package app.core;

import android.database.sqlite.SQLiteDatabase;

/**
 * Stateless singleton. On database creation it runs the migration of an older database when one is
 * needed.
 */
final class DatabaseMigrationSetup implements DatabaseHelper.DatabaseCreateListener {
    private static final DatabaseMigrationSetup INSTANCE = new DatabaseMigrationSetup();

    private DatabaseMigrationSetup() {
    }

    public static DatabaseMigrationSetup getInstance() {
        return INSTANCE;
    }

    @Override
    public final void onCreate(final SQLiteDatabase database) {
        DatabaseHelper.migrateOldDatabaseIfNeeded(database);
    }
}

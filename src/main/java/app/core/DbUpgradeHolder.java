/*
 * Shared singleton listener that hands a newly created database to a static DatabaseHelper routine
 * for setup.
 */
package app.core;

import android.database.sqlite.SQLiteDatabase;

final class DbUpgradeHolder implements DatabaseHelper.DatabaseCreateListener {
    private static final DbUpgradeHolder instance = new DbUpgradeHolder();

    private DbUpgradeHolder() {
    }

    public static DbUpgradeHolder getInstance() {
        return instance;
    }

    @Override
    public final void onDatabaseCreate(SQLiteDatabase database) {
        DatabaseHelper.access$3100(database);
    }
}

/*
 * SQLite helper for one table that records which smartpages ids have been saved, with a timestamp.
 * saveSmartPage checks for an existing row with the id, then updates its timestamp or inserts a
 * new row. hasSmartPage reports whether a row with that id and a non-null timestamp exists. The
 * schema is at version 1, and any upgrade drops and recreates the table, discarding its rows.
 */
package app.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class SmartPagesDbHelper extends SQLiteOpenHelper {
    public SmartPagesDbHelper(SmartListApp smartListApp) {
        super(smartListApp, "smartpages.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        // This class writes only smartpages_id and timestamp; the flag columns and note stay null
        // for rows it inserts.
        database.execSQL("CREATE TABLE smartpages_table(id INTEGER PRIMARY KEY,smartpages_id INTEGER NOT NULL,flag_1 INTEGER, flag_2 INTEGER, flag_3 INTEGER, flag_4 INTEGER, flag_5 INTEGER, flag_6 INTEGER, flag_7 INTEGER, flag_8 INTEGER, timestamp BIGINT, note TEXT);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // An upgrade deletes all stored rows rather than migrating them.
        database.execSQL("DROP TABLE IF EXISTS smartpages_table");
        onCreate(database);
    }

    /**
     * Saving the same id twice updates the timestamp of the existing row instead of adding a
     * second one. The database is closed when the call finishes.
     */
    public final void saveSmartPage(int i) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("smartpages_id", Integer.valueOf(i));
        contentValues.put("timestamp", Long.valueOf(System.currentTimeMillis()));
        // The existence check decides between update and insert; the cursor is closed before
        // either write.
        Cursor existing = writableDatabase.rawQuery("SELECT * FROM smartpages_table WHERE smartpages_id = " + i, null);
        boolean exists = existing.moveToFirst();
        existing.close();
        if (exists) {
            writableDatabase.update("smartpages_table", contentValues, "smartpages_id = " + i, null);
        } else {
            writableDatabase.insert("smartpages_table", null, contentValues);
        }
        writableDatabase.close();
    }

    public final boolean hasSmartPage(int i) {
        SQLiteDatabase database;
        boolean found = false;
        // -1 is treated as "no page" and returns false without opening the database.
        if (i == -1) {
            return false;
        }
        try {
            database = getReadableDatabase();
        } catch (SQLiteCantOpenDatabaseException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        // Only the presence of a first row matters; grouping by smartpages_id at most merges
        // duplicate rows.
        Cursor query = database.query("smartpages_table", new String[]{"id", "smartpages_id"}, "smartpages_id=? AND timestamp IS NOT NULL", new String[]{String.valueOf(i)}, "smartpages_id", null, null, null);
        if (query != null && query.moveToFirst()) {
            found = true;
        }
        query.close();
        return found;
    }
}

package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * adclient_tracker.db: per banner (listing_code), how often it was shown and clicked since the
 * last upload.
 */
final class TrackerDbHelper extends SQLiteOpenHelper {
    TrackerDbHelper(Context context) {
        super(context, "adclient_tracker.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE banner_tracker (listing_code TEXT, count_shown INTEGER, count_click INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

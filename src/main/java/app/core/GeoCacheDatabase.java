package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The tracker database "elist.db": one table per tracked kind, whose rows TrackerUploader posts
 * and then deletes, and the geocode cache of the map rows (smartlist_geolookup).
 */
public final class GeoCacheDatabase extends SQLiteOpenHelper {

    public GeoCacheDatabase(Context context) {
        super(context, "elist.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE view_tracker (database TEXT, view TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE smartlist_tracker (database TEXT, smartlist_id INTEGER, action TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE smartpages_tracker (smartpages_id INTEGER, time INTEGER, action TEXT)");
        db.execSQL("CREATE TABLE classifieds_tracker (smartpages_id INTEGER, time INTEGER, action TEXT)");
        db.execSQL("CREATE TABLE notifications_tracker (smartpages_id INTEGER, time INTEGER, action TEXT)");
        db.execSQL("CREATE TABLE smartlist_geolookup (_id INTEGER PRIMARY KEY, latitude INTEGER, longitude INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

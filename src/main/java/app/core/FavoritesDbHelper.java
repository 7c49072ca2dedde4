/*
 * Keeps a SQLite table of listing ids per named group, each with the time it was saved, serving
 * both favorites and Recent groups. Saving updates the row for a listing and group if one exists,
 * or inserts one. For groups whose name starts with the Recent prefix it then trims the group to
 * the newest recentSaveCount rows by timestamp. Loading trims again and returns listing id and
 * timestamp pairs. Each save opens and closes the writable database itself.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Stores favorited listings by group name in favorites.db. Groups whose name starts with
 * the recent prefix keep only the newest recentSaveCount entries.
 *
 */
public final class FavoritesDbHelper extends SQLiteOpenHelper {
    /**
     * Read once from prefs in the constructor, with a default of 20, and used as the LIMIT in both
     * trims.
     */
    public int recentSaveCount;

    public FavoritesDbHelper(SmartListApp app) {
        super(app, "favorites.db", null, 2);
        recentSaveCount = app.getSharedPreferences("smartlistOptions", Context.MODE_PRIVATE).
                getInt("RecentSaveCount",20);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE favorites_table(id INTEGER PRIMARY KEY,listing_db_id INTEGER NOT NULL,group_name TEXT, timestamp BIGINT NOT NULL);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the 1 to 2 step is migrated: existing rows get the upgrade time as their timestamp
        // and the old recent group is renamed. Any other version pair drops the table, losing all
        // rows.
        if (oldVersion == 1 && newVersion == 2) {
            //Add the timestamp column.
            db.execSQL("ALTER TABLE favorites_table ADD timestamp BIGINT NOT NULL DEFAULT " + System.currentTimeMillis());
            //Rename old categories here!
            db.execSQL("UPDATE favorites_table SET group_name='" +
                    EventCategory.RECENT_VIEWS + "' WHERE group_name='" + EventCategory.RECENT_GROUP + "';");
            return;
        }
        db.execSQL("DROP TABLE IF EXISTS favorites_table");
        onCreate(db);
    }

    public final void saveFavorite(int updateId, String groupName) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("listing_db_id",updateId);
        values.put("group_name", groupName);
        values.put("timestamp", System.currentTimeMillis());
        boolean existing = false;
        // This existence check makes the save an upsert: saving the same listing and group again
        // only refreshes its timestamp, which moves it to the newest position.
        Cursor c = db.rawQuery("SELECT id FROM favorites_table WHERE listing_db_id = " + updateId + " AND group_name = ?", new String[]{groupName});
        if(c.moveToFirst()){
            existing = true;
        }
        c.close();
        if(existing){
            db.update("favorites_table",values,"listing_db_id = " + updateId + " AND group_name = ?",new String[]{groupName});
        }else {
            db.insert("favorites_table", null, values);
        }
        //Keep only the newest recentSaveCount entries of a Recent group.
        if(groupName.startsWith(EventCategory.RECENT_GROUP)){
            // Example: with recentSaveCount 20 and 20 rows in the group, saving a 21st distinct
            // listing deletes the row with the oldest timestamp.
            db.execSQL("DELETE FROM favorites_table WHERE group_name = ?" +
                    " AND id NOT IN(SELECT id FROM favorites_table WHERE group_name = ?" +
                    " ORDER BY timestamp DESC LIMIT " + recentSaveCount + ");", new Object[]{groupName, groupName});
        }
        db.close();
    }

    /**
     * Records that the listing was viewed or acted on: it is saved to that Recent group, which
     * keeps only the newest recentSaveCount entries.
     */
    public final void logEvent(int listingId, String recentGroup) {
        saveFavorite(listingId, recentGroup);
    }

    /**
     * Returns a raw ArrayList whose items are FavoriteEntry objects.
     */
    public final ArrayList loadFavorites(String groupName) {
        ArrayList<FavoriteEntry> favorites = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        //Delete old entries in Recent Group
        if(groupName != null && groupName.startsWith(EventCategory.RECENT_GROUP)){
            // The same trim also runs on load, so a Recent group never comes back with more than
            // recentSaveCount rows.
            db.execSQL("DELETE FROM favorites_table WHERE group_name = ? AND id NOT IN(SELECT id FROM favorites_table WHERE group_name = ? ORDER BY timestamp DESC LIMIT " + recentSaveCount + ");",
                    new Object[]{groupName, groupName});
        }
        // A null group returns rows of every group with no trimming. The query has no ORDER BY, so
        // the row order is whatever SQLite returns.
        String query = (groupName != null) ?
                "SELECT listing_db_id, timestamp FROM favorites_table WHERE group_name = ?" :
                "SELECT listing_db_id, timestamp FROM favorites_table";
        Cursor c = db.rawQuery(query, (groupName != null) ? new String[]{groupName} : null);
        if (c.moveToFirst()) {
            do {
                FavoriteEntry entry = new FavoriteEntry(c.getInt(0),c.getLong(1));
                favorites.add(entry);
            } while (c.moveToNext());
        }
        c.close();
        return favorites;
    }

}

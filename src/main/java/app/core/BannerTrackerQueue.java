/*
 * Copies in-memory banner counters into the banner_tracker table, adding type1Count to count_shown
 * and type2Count to count_click for each listing code. flush reads any existing row, adds the
 * pending counts, and then updates or inserts that row. It then closes the database and zeroes
 * pendingCount.
 */
package app.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

/** Subclass of TrackerQueue that persists banner tracking counts. */
public final class BannerTrackerQueue extends TrackerQueue {
  @Override
  final void flush() {
    // With no pending events, flush does no database work.
    if (pendingCount <= 0) return;

    try {
      final SQLiteDatabase db = database.getWritableDatabase();
      for (Map.Entry<String, Counter> entry : countsById.entrySet()) {
        final String key = entry.getKey();
        final Counter count = entry.getValue();

        // Counters with nothing new are skipped, so their rows stay untouched.
        if (count.type1Count == 0 && count.type2Count == 0) continue;

        boolean existing = false;
        int shownCount = 0;
        int clickCount = 0;

        try {
          Cursor result =
              db.query(
                  "banner_tracker",
                  new String[]{"count_shown", "count_click"},
                  "listing_code=?",
                  new String[]{key},
                  null, null, null);
          if (result.moveToNext()) {
            shownCount = result.getInt(result.getColumnIndex("count_shown"));
            clickCount = result.getInt(result.getColumnIndex("count_click"));
            existing = true;
          }
          result.close();
        } catch (Exception ex) {
          ex.getMessage();
        }

        // Totals accumulate, so a row at 5 shown with 2 pending becomes 7.
        shownCount += count.type1Count;
        clickCount += count.type2Count;

        try {
          ContentValues v = new ContentValues();
          v.put("count_shown", shownCount);
          v.put("count_click", clickCount);

          if (existing) {
            db.update("banner_tracker", v, "listing_code=?", new String[]{key});
          } else {
            v.put("listing_code", key);
            db.insert("banner_tracker", null, v);
          }

          // Counters are zeroed only after the write succeeds, so a row whose write fails keeps
          // its counts in memory.
          count.type1Count = 0;
          count.type2Count = 0;
        } catch (Exception ex) {
          Logger2.log("AdClient Tracker", "Error inserting tracking information: " + ex.getMessage());
        }
      }

      db.close();
      // This is reached only if the loop and the close did not throw; otherwise pendingCount stays
      // set.
      pendingCount = 0;
    } catch (Exception ex) {
      ex.getMessage();
    }
  }
}

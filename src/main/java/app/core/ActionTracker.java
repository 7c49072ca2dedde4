package app.core;

import android.content.ContentValues;

/**
 * Records what the user does with a listing on the view screen (view, dial, sms, whatsapp,
 * email) in the smartlist_tracker table of the tracker database. The view screen opens the
 * helper (dbHelper) and counts its users in openCount.
 */
public final class ActionTracker extends TrackerUploader {

    public ActionTracker() {
    }

    public final void record(ContactHolder listing, String action) {
        if (listing == null) return;
        ContentValues values = new ContentValues();
        values.put("database", listing.name != null ? listing.name : "");
        values.put("smartlist_id", listing.sourceId);
        values.put("action", action);
        values.put("time", (int) (System.currentTimeMillis() / 1000L));
        insertRow("smartlist_tracker", values);
    }
}

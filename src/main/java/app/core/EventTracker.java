package app.core;

import android.content.ContentValues;

/**
 * Records which screens are viewed, per location, in the view_tracker table of the tracker
 * database. SmartListApp holds the one instance and opens its database helper.
 */
public final class EventTracker extends TrackerUploader {

    public EventTracker() {
    }

    /**
     * The name a view is recorded under: the section, a slash, then the page.
     */
    public static String eventName(String section, String name) {
        return section + "/" + name;
    }

    /**
     * location may be null (no location open); the row then has an empty database name.
     */
    public final void logEvent(ContactFile location, String event) {
        ContentValues values = new ContentValues();
        values.put("database", location != null ? location.dbName : "");
        values.put("view", event);
        values.put("time", (int) (System.currentTimeMillis() / 1000L));
        insertRow("view_tracker", values);
    }
}

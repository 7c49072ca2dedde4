package app.core;

import android.app.Activity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * The database-age notice of the view screen. The list screen asks for it (SHOWEXPIRATION) at
 * most once every 14 days; it names the current location's database and its last update.
 */
public final class ClockUtils {

    private ClockUtils() {
    }

    public static void start(Activity activity) {
        ContactFile db = DatabaseCache.getInstance2(activity).getCurrentDb();
        if (db == null) return;
        String message = "Your " + db.dbLabel + " database was last updated on " + db.formatLastUpdate()
                + ".\nCheck the Database Manager for a newer version.";
        new MaterialAlertDialogBuilder(activity)
                .setTitle(db.dbLabel)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}

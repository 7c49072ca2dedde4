package app.core;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

/**
 * "Clear List" button of EventCategory's confirmation dialog. The name is the one the dialog
 * shows: "Recent" clears both recent lists (views and actions), any other name the group stored
 * with underscores for its spaces. The screen then shows the emptied list.
 */
final class ClearListListener implements DialogInterface.OnClickListener {
    private EventCategory activity;
    private String groupName;

    ClearListListener(EventCategory activity, String groupName) {
        this.activity = activity;
        this.groupName = groupName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FavoritesDbHelper helper = SmartListApp.getReceiverHelper();
        SQLiteDatabase db = helper.getWritableDatabase();
        if (groupName.equals(EventCategory.RECENT_GROUP)) {
            db.delete("favorites_table", "group_name LIKE ?", new String[] {EventCategory.RECENT_GROUP + "%"});
        } else {
            db.delete("favorites_table", "group_name = ?", new String[] {groupName.replace(' ', '_')});
        }
        helper.close();
        // An empty group keeps the list's adapter, so the old rows are taken off first.
        ((ListView) activity.findViewById(R.id.event_category_list)).setAdapter(null);
        activity.refreshListings();
        dialog.dismiss();
    }
}

/*
 * Lists messages from table_messages. onResume opens a readable database through AppSession's
 * lazily created DatabaseHelper, queries rows that are not deleted, are already due and have not
 * expired, newest first, and binds title and summary through MessageCursorAdapter. onPause closes
 * that cursor. onDestroy stamps the current time into message_shown for the currently valid rows
 * that match nullOrZeroClause.
 */
package app.core;

import android.app.ListActivity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.SimpleCursorAdapter;

public class MessageListActivity extends ListActivity
{
    private Cursor cursor;
    private SQLiteDatabase database;

    public MessageListActivity()
    {
        database = null;
        cursor = null;
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // The constructor leaves the cursor null and nothing has opened one yet, so this first
        // adapter has no data and an empty column list until onResume replaces it.
        Cursor cursor1 = cursor;
        setListAdapter(new SimpleCursorAdapter(this, android.R.layout.two_line_list_item, cursor1, new String[0], new int[] {
            android.R.id.text1, android.R.id.text2
        }));
        getListView().setOnItemClickListener(new MessageItemClickListener(this));
    }

    @Override
    protected void onPause()
    {
        try
        {
            // Closing here pairs with the query in onResume, so the activity holds at most one
            // open cursor while visible. Any exception thrown during the close is ignored.
            if (cursor != null)
            {
                cursor.close();
            }
            cursor = null;
            database = null;
        }
        catch (Exception exception) { }
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        try
        {
            AppSession client = AppSession.getInstance();
            // The shared helper is created only if it does not exist yet, and it is built with the
            // application context.
            if (client.database == null)
            {
                client.database = client.new DatabaseHelper(client.context.getApplicationContext());
            }
            database = client.database.getReadableDatabase();
            SQLiteDatabase db = database;
            // The current time is quoted, for example '5000'. A row is kept when message_time <=
            // '5000' and message_expires > '5000'.
            String s = "'" + System.currentTimeMillis() + "'";
            Cursor query = db.query("table_messages", null,
                    AdMessageManager.nullOrZeroClause("message_deleted") + " AND message_time<=" + s + " AND message_expires>" + s,
                    null, null, null, "message_time DESC");
            if (query != null)
            {
                query.moveToFirst();
            }
            cursor = query;
        }
        catch (Exception exception)
        {
            // If opening the database or querying fails, the adapter set earlier stays in place
            // and super.onResume still runs.
            super.onResume();
            return;
        }
        cursor.getCount();
        setListAdapter(new MessageCursorAdapter(this, this, cursor, new String[] {
            "message_title", "message_summary"
        }, new int[] {
            android.R.id.text1, android.R.id.text2
        }));
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        long l = System.currentTimeMillis();
        AppSession client = AppSession.getInstance();
        if (client.database == null)
        {
            client.database = client.new DatabaseHelper(client.context.getApplicationContext());
        }
        SQLiteDatabase writableDatabase = client.database.getWritableDatabase();
        String s = "'" + l + "'";
        // This uses the same time window as the query in onResume, narrowed to rows matched by
        // nullOrZeroClause on message_shown.
        String s1 = "message_time <= " + s + " AND  message_expires > " + s + " AND  " + AdMessageManager.nullOrZeroClause("message_shown");
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("message_shown", Long.valueOf(l));
        // The value written into message_shown is the same timestamp that the filter above was
        // built from.
        writableDatabase.update("table_messages", contentvalues, s1, null);
        super.onDestroy();
    }
}

package app.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.Toast;

import com.nortetec.adclient.MessageDetailsActivity;

/**
 * Class to provide a custom click handler for the calendar attachment
 *
 * <p>
 * This class provides a click handler for inserting the calendar attachment
 * </p>
 */
public final class MessageAttachmentClickListener implements View.OnClickListener
{
    /**
     * The activity whose views we are manipulating
     */
    private MessageDetailsActivity activity;

    /**
     * The attachment to insert
     */
    private AdConfig attachment;

    /**
     * Custom click handler for inserting the calendar attachment
     *
     * @param activity The activity whose views we are manipulating
     * @param attachment The attachment to insert
     */
    public MessageAttachmentClickListener(MessageDetailsActivity activity, AdConfig attachment)
    {
        this.activity = activity;
        this.attachment = attachment;
    }

    @Override
    public final void onClick(View v)
    {
        // Without calendar permission nothing is inserted and only a toast is shown; with
        // permission no toast appears on any path.
        if (MessageDetailsActivity.hasCalendarPermissions(activity))
        {
            String eventSubject = attachment.host;
            String calendarProvider = getCalendarProvider(activity.getContentResolver());
            // If no calendar provider is found, the click silently does nothing.
            if (calendarProvider != null)
            {
                Uri calendarUri = insertEvent(activity.getContentResolver(),
                        calendarProvider, attachment.name, eventSubject, attachment.startTime,
                        attachment.expiryTime);
                Intent calendarIntent = new Intent(Intent.ACTION_VIEW);
                calendarIntent.setData(calendarUri);
                int flags = 0x74080000;
                calendarIntent.setFlags(flags);
                // Opens the event just inserted, using the URI returned by the insert above.
                activity.startActivity(calendarIntent);
            }
        }
        else
        {
            Context baseContext = activity.getBaseContext();
            activity.getResources();
            Toast.makeText(baseContext, "Action not supported!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The id of the first calendar on the device, or null when there is none.
     */
    static String getCalendarProvider(ContentResolver resolver)
    {
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[] { CalendarContract.Calendars._ID }, null, null, null);
        if (cursor == null)
        {
            return null;
        }
        String calendarId = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return calendarId;
    }

    /**
     * Adds the event to the calendar and returns its uri.
     */
    static Uri insertEvent(ContentResolver resolver, String calendarId, String title, String description,
            long start, long end)
    {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, end);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, java.util.TimeZone.getDefault().getID());
        return resolver.insert(CalendarContract.Events.CONTENT_URI, values);
    }
}

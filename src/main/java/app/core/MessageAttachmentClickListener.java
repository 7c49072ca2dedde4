package app.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
            String eventSubject = attachment.subject;
            String calendarProvider = ListDialog.ListDialogParams.getCalendarProvider(activity.getContentResolver());
            // If no calendar provider is found, the click silently does nothing.
            if (calendarProvider != null)
            {
                Uri calendarUri = ListDialog.ListDialogParams.insertEvent(activity.getContentResolver(),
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
}

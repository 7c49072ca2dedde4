/*
 * Fetches a notification channel by id on a background thread. Then, on the main thread, it
 * creates that channel through the receiver helper, unless a supplied channel does not differ from
 * it.
 */
package app.core;

import android.app.NotificationChannel;
import android.content.Context;
import android.os.AsyncTask;

import com.nortetec.elist.notifications.FCMBroadcastReceiver;

public final class NotificationChannelTask extends AsyncTask{
    private Context activity;
    private String id;
    private NotificationChannel listener;

    public NotificationChannelTask( Context activity, String channelId ){
        // With no channel given, onPostExecute creates the fetched one every time.
        this( activity, channelId, null );
    }

    public NotificationChannelTask( Context activity, String channelId, NotificationChannel listener ){
        this.activity = activity;
        this.id = channelId;
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground( Object[] objects ){
        return FCMBroadcastReceiver.getChannel( activity, id );
    }

    @Override
    protected final void onPostExecute( Object result ){
        // result is whatever doInBackground returned, so this cast depends on getChannel yielding
        // a NotificationChannel or null.
        NotificationChannel channel = ( NotificationChannel ) result;
        // The channel is created again only when the fetched one differs from the one given, or
        // when none was given.
        if ( listener == null || FCMBroadcastReceiver.channelsDiffer( listener, channel ) )
            FCMBroadcastReceiver.createChannel( activity, channel );
    }
}

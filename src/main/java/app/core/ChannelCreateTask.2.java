package app.core;

import android.app.NotificationChannel;
import android.content.Context;
import android.os.AsyncTask;

import com.nortetec.adclient.AdClientFirebaseMessagingService;

/**
 * Creates the notification channel off the main thread. Back on the main thread, it syncs the
 * result only when it differs from the channel passed in.
 */
public final class ChannelCreateTask extends AsyncTask {

    private Context context;
    private String token;
    private NotificationChannel channel;

    public ChannelCreateTask(Context context, String token, NotificationChannel channel) {
        this.context = context;
        this.token = token;
        this.channel = channel;
    }

    @Override
    protected final Object doInBackground(Object[] ignore) {
        return AdClientFirebaseMessagingService.createChannel(context, token);
    }

    @Override
    protected final void onPostExecute(Object objectResult) {
        NotificationChannel result = (NotificationChannel) objectResult;
        if (AdClientFirebaseMessagingService.channelChanged(channel, result)) AdClientFirebaseMessagingService.syncChannel(context, result);
    }
}

package app.core;

import android.app.NotificationChannel;
import android.content.Context;
import android.os.AsyncTask;

import com.nortetec.adclient.AdClientFirebaseMessagingService;

/**
 * Creates a notification channel on a worker thread, then syncs it on the main thread.
 */
public final class ChannelCreateTask extends AsyncTask
{
	private Context context;
	private String channelId;
	
	public ChannelCreateTask(Context context, String channelId)
	{
		this.context = context;
		this.channelId = channelId;
	}
	
	@Override
	protected final Object doInBackground(Object... parms)
	{
		NotificationChannel channel = AdClientFirebaseMessagingService.createChannel(context, channelId);
		return channel;
	}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		// Receives the channel returned by doInBackground.
		AdClientFirebaseMessagingService.syncChannel(context, (NotificationChannel) result);
	}
}

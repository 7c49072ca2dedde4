package app.core;

import android.app.NotificationChannel;
import android.content.Context;
import android.os.AsyncTask;

import com.nortetec.adclient.AdClientFirebaseMessagingService;

/**
 * Creates a notification channel on a worker thread, then syncs it on the main thread.
 * Given an existing channel, it syncs the result only when it differs from the channel passed in.
 */
public final class ChannelCreateTask extends AsyncTask
{
	private Context context;
	private String channelId;
	private NotificationChannel channel;
	
	public ChannelCreateTask(Context context, String channelId)
	{
		this(context, channelId, null);
	}
	
	public ChannelCreateTask(Context context, String channelId, NotificationChannel channel)
	{
		this.context = context;
		this.channelId = channelId;
		this.channel = channel;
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
		if (channel == null || AdClientFirebaseMessagingService.channelChanged(channel, (NotificationChannel) result))
			AdClientFirebaseMessagingService.syncChannel(context, (NotificationChannel) result);
	}
}

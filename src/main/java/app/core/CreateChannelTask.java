/*
 * Registers the given notification channel with the system NotificationManager when run.
 */
package app.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public final class CreateChannelTask implements Runnable {
    private Context context;
    private NotificationChannel channel;

    public CreateChannelTask(Context context, NotificationChannel channel) {
        this.context = context;
        this.channel = channel;
    }

    @Override
    public final void run() {
        NotificationManager mgr = ((NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE));
        mgr.createNotificationChannel(channel);

    }
}

/*
 * TimerTask that cancels the notification with id 11 through the supplied NotificationManager when
 * its Timer runs it.
 */
package app.core;

import android.app.NotificationManager;

import java.util.TimerTask;

public final class CancelNotificationTask extends TimerTask {
	private NotificationManager notificationManager;
	
	public CancelNotificationTask(NotificationManager notificationManager2) {
		this.notificationManager = notificationManager2;
	}
	
    @Override
	public final void run() {
		this.notificationManager.cancel(11);
	}
}

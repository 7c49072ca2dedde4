package app.core;

import android.view.View;

import com.nortetec.elist.main.MainActivity;

/**
 * The action of the in-app notification snackbar: records the open and opens the notification.
 */
public final class SnackbarActionListener implements View.OnClickListener {
    private final MainActivity activity;
    private final String notificationId;
    private final String title;

    public SnackbarActionListener(MainActivity activity, String notificationId, String title) {
        this.activity = activity;
        this.notificationId = notificationId;
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        FeatureFlags.sendEventFull(activity, "Notification", "Opened In App", notificationId, 0L, title, null);
        AdMessageManager.sendTrackingEvent(notificationId, "opened_in_app");
        MainActivity.tryOpenNotification(activity, notificationId);
    }
}

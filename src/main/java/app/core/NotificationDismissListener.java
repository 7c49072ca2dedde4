/*
 * Handles a snackbar dismissal by clearing the pending notification, by one of two routes chosen
 * by the blocked flag. A blocked notification clears a stored value in shared preferences and logs
 * the clearing. Any other sends an analytics event and a tracking event, then resets the stored
 * notification ID to an empty string.
 */
package app.core;

import com.google.android.material.snackbar.Snackbar;
import com.nortetec.elist.main.MainActivity;

public final class NotificationDismissListener extends Snackbar.Callback {
   private MainActivity activity;
   private boolean blocked;
   private String notificationId;
   private String notificationTag;

   public NotificationDismissListener(MainActivity activity, boolean blocked, String notificationId, String notificationTag) {
      this.activity = activity;
      this.blocked = blocked;
      this.notificationId = notificationId;
      this.notificationTag = notificationTag;
   }

   @Override
   public final void onDismissed(Snackbar snackbar, int event) {
      // 0 is Snackbar's swipe dismissal; any other dismissal event leaves all stored state
      // untouched.
      if (event == 0) {
         if (this.blocked) {
            AppSession adClient = AppSession.getInstance();
            // Writes an empty string under the blocked-notification key, using the "adclient"
            // preferences file in private mode.
            adClient.getOptions(true).setValue("BLOCKED_NOTIFICATION", "", adClient.context.getSharedPreferences("adclient", 0));
            Logger2.log("AdClient/ Notification", "notification to show from adClient dismissed in app, clearing notification");
         } else {
            FeatureFlags.sendEventFull(this.activity, "Notification", "Dismissed In App", this.notificationId, 0L, this.notificationTag, null);
            AdMessageManager.sendTrackingEvent(this.notificationId, "dismissed_in_app");
            FeatureFlags.setStringPref(this.activity, "NotificationIdToShow", "");
         }
      }

   }

   @Override
   public final void onShown(Snackbar snackbar) {
   }
}

/*
 * Shows caller details for a phone call as an overlay popup and a foreground notification, then
 * removes both after a fixed time. onStartCommand reads the call details from intent extras,
 * builds the ActionHost popup window and the notification, stores the deadline in nextDismissTime
 * and posts this service as a Runnable on handler. run re-posts the notification and reschedules
 * itself until the deadline passes or isActive is false, then calls stopSelf; dismiss, called
 * through ActionHost.Listener, also stops it. onDestroy tears everything down, can leave a stale
 * copy of the notification, and unregisters the call-state listener added in onCreate.
 */
package app.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.nortetec.elist.viewscreen.ViewActivity;

public class PopupHost extends Service implements Runnable, ActionHost.Listener {
    /**
     * Current overlay popup; it is replaced on each accepted start and closed in onDestroy.
     */
    ActionHost popup;

    private Handler handler;
    /**
     * Boxed flag checked by run; set true when a display is scheduled and false in onDestroy.
     */
    private Boolean isActive;
    private Notification notification;

    // What time to stop
    private long nextDismissTime;

    private TelephonyManager telephonyManager;

    /**
     * ORIGINAL_NUMBER of the last call shown; a new start with the same number is ignored.
     */
    private String lastNumber = null;

    /**
     * Notification id
     */
    private int notificationId = 0x00001001;

    private CallStateStopListener phoneStateListener = new CallStateStopListener(this);

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // The handler is created before the telephony lookup, so it exists even if that lookup
            // throws into the empty catch.
            handler = new Handler();

            // Listen for call state changes
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }catch (Exception e){
        }
    }

    @Override
    public void onDestroy() {
        isActive = false;
        if (notification != null) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);

            // if option says keep, then show stale one in the notifier
            SharedPreferences options = getSharedPreferences("smartlistOptions", 0);
            // When CallerIDNotificationKeep is on, the cancelled notification is posted again
            // under the same id with the title Call Info, so it stays after the service ends.
            if (options.getBoolean("CallerIDNotificationKeep", false)) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notification.extras.putString(Notification.EXTRA_TITLE, "Call Info");
                notificationManager.notify(notificationId, notification);
            }
        }
        notification = null;
        if (popup != null) popup.close();
        popup = null;
        // Removing pending callbacks keeps run from firing after the service is destroyed.
        if (handler != null) handler.removeCallbacks(this);

        if (telephonyManager != null) telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        telephonyManager = null;
        handler = null;
        FeatureFlags.setStringPref(this, "CallerIDLastIncomingCall", "");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent throws on the first extra and is caught below, so the command just returns
        // START_NOT_STICKY and the system does not recreate the service for it.
        try {
            // Pull out extras if present
            Boolean displayIncoming = intent.getBooleanExtra("DISPLAY_INCOMING", true);
            Boolean showNotification = intent.getBooleanExtra("SHOW_NOTIFICATION", true);
            Boolean showPopup = intent.getBooleanExtra("SHOW_POPUP", true);
            String displayName = intent.getStringExtra("DISPLAY_NAME");
            String displayNumber = intent.getStringExtra("DISPLAY_NUMBER");
            String status = getResources().getString(displayIncoming ? R.string.callerid_incoming_call : R.string.callerid_outgoing_call);
            String originalNumber = intent.getStringExtra("ORIGINAL_NUMBER");
            int contactId = intent.getIntExtra("CONTACT_ID", -1);
            String pendingNumber = lastNumber;

            // If new caller is same as pending call, then ignore to avoid duplicates
            if (TextUtils.isEmpty(pendingNumber) || !pendingNumber.equals(originalNumber)) {
                // Without both a display name and a display number, nothing is shown and the
                // service stops.
                if (displayName == null || displayNumber == null) {
                    stopSelf();
                }
                else {
                    if (!showNotification && !showPopup) {
                        ;
                    }
                    else {
                        // Start showing popup
                        if (showPopup) {
                            // Any earlier popup is closed before it is replaced, so only one
                            // overlay window is kept.
                            if (popup != null) popup.close();
                            popup = new ActionHost(this, displayIncoming, status, displayName, displayNumber);

                            if (popup != null) {
                                popup.listener = this;
                                ActionHost host = popup;
                                try {
                                    // Android O and later require TYPE_APPLICATION_OVERLAY and
                                    // older versions use TYPE_SYSTEM_ERROR; not focusable and not
                                    // touch modal let touches outside the popup reach the window
                                    // beneath, while FLAG_WATCH_OUTSIDE_TOUCH still reports them
                                    // to the popup.
                                    WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                                            WindowManager.LayoutParams.MATCH_PARENT,
                                            WindowManager.LayoutParams.WRAP_CONTENT,
                                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                                                    : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                            PixelFormat.TRANSPARENT);
                                    // These override the constructor's values, so the window is
                                    // translucent, spans the full width, sits at top centre and is
                                    // shifted down by host.offsetY.
                                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                                    params.format = PixelFormat.TRANSLUCENT;
                                    params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                                    params.x = 0;
                                    params.y = host.offsetY;
                                    host.windowManager.addView(host, params);
                                    // Logs an analytics event with the caller name shown in the
                                    // popup; a failure to add the window or send the event is
                                    // swallowed.
                                    FeatureFlags.sendEventWithDimension(host.context, "Caller Id", "Popup Displayed", null,
                                            ((TextView) host.contentView.findViewById(R.id.callerid_name)).getText().toString());
                                } catch (Exception e) {
                                }
                            }
                            popup.setShouldCloseOnOutsideTouch(false); // do not close popup on clicks outside of it
                            // Posts PopupShowRunnable2 to run five seconds after the popup is
                            // shown.
                            new Handler().postDelayed(new PopupShowRunnable2(this), 5000);
                        }

                        // Show notification
                        Notification note = null;
                        PendingIntent pending;
                        // On Android O and later a notification is built even when
                        // showNotification is false, because startForeground below runs on those
                        // versions; in that case it has no ticker and low priority.
                        if (showNotification || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                            Intent targetIntent = new Intent(this, ViewActivity.class);
                            Uri.Builder b = new Uri.Builder();
                            b.scheme("smartlist");
                            b.authority("details");
                            b.appendQueryParameter("id", String.valueOf(contactId));
                            b.appendQueryParameter("medium", "internal");
                            targetIntent.setData(b.build());
                            pending = PendingIntent.getActivity(this, 0, targetIntent, PendingIntent.FLAG_IMMUTABLE);

                            // Build note with call details
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "smartlist_callerid");
                            builder.setContentTitle(status);
                            builder.setContentText(displayName);
                            builder.setTicker(showNotification ? displayName : null);
                            builder.setSmallIcon(R.drawable.ic_smartlist_white);
                            long currentTimeMillis = System.currentTimeMillis();
                            builder.setWhen(currentTimeMillis);
                            builder.setAutoCancel(true);
                            builder.setOngoing(true);
                            builder.setPriority(showNotification ? Notification.PRIORITY_HIGH : Notification.PRIORITY_LOW);

                            // Attach the style
                            NotificationCompat.BigTextStyle bigstyle = new NotificationCompat.BigTextStyle();
                            builder.setStyle(bigstyle);
                            builder.setVisibility(0);

                            // Categorise as a call and open the contact on tap
                            builder.setCategory("call");
                            builder.setContentIntent(pending);
                            note = builder.build();
                        }
                        this.notification = note;

                        // Set timer to remove notification
                        isActive = true;
                        lastNumber = originalNumber;
                        // Incoming calls stay up for 45 seconds and outgoing calls for 25.
                        nextDismissTime = System.currentTimeMillis() + (displayIncoming ? 45000 : 25000);
                        handler.post(this);
                    }

                    // Puts the service in the foreground with the stored notification under the
                    // fixed notification id.
                    if (showNotification || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForeground(notificationId, notification);
                }
            }
        }catch (Exception ex){
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Stops the service.
     */
    @Override
    public final void dismiss() {
        // Called by ActionHost through its listener; onDestroy then closes the popup and the
        // notification.
        stopSelf();
    }

    @Override
    public void run() {
        try {
            if (!isActive || System.currentTimeMillis() >= nextDismissTime) {
                stopSelf();
            } else {
                // Show notification if not done
                if (notification != null) {
                    // Bump it up in the list by cancelling and re-posting it
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Cancelling and notifying again with the same id moves the notification back
                    // to the top of the list.
                    notificationManager.cancel(notificationId);
                    notificationManager.notify(notificationId, notification);
                }

                // Schedule the next check
                long delay = nextDismissTime - System.currentTimeMillis() + 1;
                if (delay < 0) delay = 0;
                else if (delay > 45001) delay = 45001;
                handler.postDelayed(this, delay);
            }
        }catch (Exception e){
        }
    }
}

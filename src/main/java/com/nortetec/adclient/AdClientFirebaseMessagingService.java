package com.nortetec.adclient;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nortetec.elist.R;
import com.nortetec.elist.notifications.FCMBroadcastReceiver;

import java.util.ArrayList;
import java.util.Map;

import app.core.AdMessageManager;
import app.core.AppSession;
import app.core.ChannelCreateTask;
import app.core.Logger2;
import app.core.RegistrationRunnable;
import app.core.SearchResultData;
import app.core.TokenCompleteListener;
import app.core.TokenFetchListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ad client's push service. Messages carrying MESSAGES are ad-client messages and go to
 * AdMessageManager; any other message goes to the host app's receiver (option BROADCAST_RECEIVER)
 * as a RECEIVE broadcast. It also fetches the two push tokens: the default Firebase app's
 * (DEFAULT_TOKEN, handed to the host app) and the "adclient" app's (ADCLIENT_TOKEN, registered
 * with the ad-client server), and keeps the ad-client notification channels.
 */
public class AdClientFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "ACFirebaseMsgService";

    private static AdClientFirebaseMessagingService instance;

    /**
     * The running service, or one made for the token calls when the system has not started it.
     */
    public static synchronized AdClientFirebaseMessagingService getInstance() {
        if (instance == null) {
            instance = new AdClientFirebaseMessagingService();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (data == null || data.isEmpty()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            if (json.has("MESSAGES")) {
                // MESSAGES arrives as the text of a JSON array.
                json.put("MESSAGES", new JSONArray(json.getString("MESSAGES")));
                AdMessageManager.processMessages(getApplicationContext(), json);
            } else {
                Intent intent = new Intent("com.nortetec.adclient.intent.RECEIVE");
                intent.putExtra("REMOTE_MESSAGE_JSON", json.toString());
                sendToReceiver(getApplicationContext(), intent);
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Failed to handle message", e);
        }
    }

    @Override
    public void onNewToken(String token) {
        AppSession.getPrefs(getApplicationContext()).edit().putString("DEFAULT_TOKEN", token).apply();
        broadcastRegistration(getApplicationContext(), token);
    }

    public void registerDefaultToken(Context context, SetTokensJobService jobService, JobParameters params) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new TokenFetchListener(this, context, jobService, params));
    }

    public void registerAdclientToken(Context context, SetTokensJobService jobService, JobParameters params) {
        FirebaseInstanceId.getInstance(AppSession.getInstance().secondaryFirebaseApp).getInstanceId()
                .addOnCompleteListener(new TokenCompleteListener(this, context, jobService, params));
    }

    /**
     * Falls back on the token of the older registration (default preferences, registration_id)
     * when Firebase gives none. Without one, DEFAULT_TOKEN holds an "Error" value, which keeps
     * pull polling on and makes RegistrationIdSender try again. Returns the stored value.
     */
    public static String migrateLegacyToken(Context context) {
        String legacyToken = PreferenceManager.getDefaultSharedPreferences(context).getString("registration_id", "");
        String token = TextUtils.isEmpty(legacyToken) ? "Error: no push token" : legacyToken;
        AppSession.getPrefs(context).edit().putString("DEFAULT_TOKEN", token).apply();
        return token;
    }

    /**
     * Sends the ad-client token to the ad-client server on a new thread.
     */
    public static void runTokenTask(AdClientFirebaseMessagingService service, String token,
                                    SetTokensJobService jobService, JobParameters params) {
        new Thread(new RegistrationRunnable(service, AppSession.getInstance().getUuid(), token, jobService, params)).start();
    }

    /**
     * Hands the default token to the host app's receiver as a REGISTRATION broadcast.
     */
    public static void broadcastRegistration(Context context, String token) {
        Intent intent = new Intent("com.nortetec.adclient.intent.REGISTRATION");
        intent.putExtra("TOKEN", token);
        sendToReceiver(context, intent);
    }

    private static void sendToReceiver(Context context, Intent intent) {
        String receiver = AppSession.getPrefs(context).getString("BROADCAST_RECEIVER", "");
        if (!TextUtils.isEmpty(receiver)) {
            intent.setClassName(context.getPackageName(), receiver);
        } else {
            intent.setPackage(context.getPackageName());
        }
        context.sendBroadcast(intent);
    }

    public static FirebaseApp initDefaultApp(Context context) {
        return FirebaseApp.initializeApp(context);
    }

    /**
     * The "adclient" Firebase app, when the host has set one up; its options are not part of the
     * app, so none is made here.
     */
    public static FirebaseApp initAdclientApp(Context context) {
        try {
            return FirebaseApp.getInstance("adclient");
        } catch (IllegalStateException e) {
            return null;
        }
    }

    /**
     * Fetches the channel's name and description from the server (on a worker thread).
     */
    public static NotificationChannel createChannel(Context context, String channelId) {
        return FCMBroadcastReceiver.getChannel(context, channelId);
    }

    public static void syncChannel(Context context, NotificationChannel channel) {
        if (channel != null) {
            FCMBroadcastReceiver.createChannel(context, channel);
        }
    }

    public static boolean channelChanged(NotificationChannel oldChannel, NotificationChannel newChannel) {
        return newChannel != null && FCMBroadcastReceiver.channelsDiffer(oldChannel, newChannel);
    }

    public static void ensureChannel(Context context, String channelId) {
        new ChannelCreateTask(context, channelId).execute();
    }

    /**
     * False when the channel is switched off or notifications are off for the app. An existing
     * channel is refreshed from the server in the background.
     */
    public static boolean isChannelEnabled(Context context, String channelId) {
        boolean enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = manager.getNotificationChannel(channelId);
            if (channel != null) {
                new ChannelCreateTask(context, channelId, channel).execute();
                return enabled && channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
            }
        }
        return enabled;
    }

    /**
     * Posts a beacon group's message (title and body; alert "beep|vibrate|led") on the default
     * channel. It goes away by itself after the message's dismiss time (seconds) where the system
     * supports it.
     */
    public static void showBeaconNotification(Service service, String type, SearchResultData message,
                                              ArrayList<String> categories) {
        if (message == null) {
            return;
        }
        Integer icon = (Integer) AppSession.getInstance().getOptions(true).getValue("NOTIFICATION_ICON");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, "channel_id_default")
                .setSmallIcon(icon == null || icon == 0 ? R.drawable.ic_adclient_notification : icon)
                .setContentTitle(message.title)
                .setContentText(message.album)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message.album))
                .setAutoCancel(true);
        int defaults = 0;
        String alert = message.url == null ? "" : message.url;
        if (alert.contains("beep")) defaults |= Notification.DEFAULT_SOUND;
        if (alert.contains("vibrate")) defaults |= Notification.DEFAULT_VIBRATE;
        if (alert.contains("led")) defaults |= Notification.DEFAULT_LIGHTS;
        builder.setDefaults(defaults);
        // A tap shows the message in BeaconAlertDialog; its buttons are also the notification's
        // actions, which the posting service carries out ("custom_sound_off", or a link).
        Intent dialog = new Intent(service, BeaconAlertDialog.class).putExtra("title", message.title)
                .putExtra("summary", message.artist).putExtra("body", message.album).putExtra("dismiss", message.duration);
        if (message.items != null) {
            dialog.putParcelableArrayListExtra("buttons", message.items);
            for (int i = 0; i < message.items.size(); i++) {
                Intent work = new Intent(service, service.getClass()).setAction(message.items.get(i).link);
                builder.addAction(0, message.items.get(i).text, PendingIntent.getService(service, i, work,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            }
        }
        builder.setContentIntent(PendingIntent.getActivity(service, ("beacon_" + message.title).hashCode(), dialog,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        if (message.duration > 0) {
            builder.setTimeoutAfter(message.duration * 1000L);
        }
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(("beacon_" + message.title).hashCode(), builder.build());
    }
}

/*
 * Turns broadcasts from the push client into system notifications and forwards new registration
 * tokens. A receive broadcast carries a JSON message; text and html messages go to
 * postNotification. That method preloads the payload in a web view, checks that the target channel
 * is usable and logs a received or blocked event. It then posts a notification whose tap and
 * dismiss both open NotificationActivity. isChannelEnabled sets the shared static
 * useDefaultChannel just before postNotification reads it to pick the channel id, so the two must
 * run in that order. From Android O, fetchChannel asks a server for a channel's name, description
 * and importance, and createChannel registers the result.
 */
package com.nortetec.elist.notifications;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nortetec.elist.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import app.core.AdMessageManager;
import app.core.AppSession;
import app.core.DeviceRegistrationTask;
import app.core.FeatureFlags;
import app.core.HttpRequest2;
import app.core.Logger2;
import app.core.NotificationActivity;
import app.core.NotificationChannelTask;
import app.core.RegistrationIdSender;
import app.core.SmartListApp;
import app.core.WebViewLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMBroadcastReceiver extends BroadcastReceiver {
    /**
     * Written by isChannelEnabled and read later in the same postNotification call; true means the
     * message posts on the default channel because its own channel does not exist yet.
     */
    private static boolean useDefaultChannel = true;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger2.debug("Firebase Smartlist",  "Broadcast Receiver called, action = " + action);
        // Only the push client's receive and registration actions are handled; any other action is
        // logged and ignored.
        if ("com.nortetec.adclient.intent.RECEIVE".equals(action)) {
            Logger2.info("Firebase Smartlist", "Received message");
            String jsonString = intent.getStringExtra("REMOTE_MESSAGE_JSON");
            // The Crashlytics call is wrapped so that a failure there cannot stop the message from
            // being handled.
            try {
                FirebaseCrashlytics.getInstance().log("jsonString (for notification)=" + jsonString);
            } catch (Exception e) { }
            if(jsonString == null || jsonString.isEmpty()) {
                return;
            }
            String type = null, title = null, info = null, alerts = null, collapseKey = null,
                    payload = null, id=null, shareImageUrl=null, shareLink=null;
            JSONObject object = null;
            try {
                // A malformed JSON string leaves object null, and the message is dropped.
                object = new JSONObject(jsonString);
            } catch (JSONException ex) {
            }
            if (object == null) {
                return;
            }

            // optString returns an empty string for a missing key, so an absent type matches
            // neither branch below and nothing is shown.
            type = object.optString("type");
            title = object.optString("title");
            info = object.optString("info");
            alerts = object.optString("alerts");
            payload = object.optString("payload");
            // The collapse key, or a fallback built from the title, is what postNotification
            // receives as its message id, and id is used as the channel id.
            collapseKey = object.optString("collapse_key", "collapse_key_not_found-" + title);
            String messageId = object.optString("messageid");
            id = object.optString("id");
            shareImageUrl = object.optString("share_image_url");
            shareLink = object.optString("share_link");
            String icon = object.optString("icon");
            Logger2.info("Firebase Smartlist", "message type=" + type);
            if (type == null) {
                return;
            }
            if (type.equals("text") || type.equals("html")) {
                postNotification(context, collapseKey, type, title, info, payload, parseAlerts(alerts), id, shareImageUrl, shareLink);
            } else if (type.equals("code")) {
                // code messages are not handled
            }
        } else if ("com.nortetec.adclient.intent.REGISTRATION".equals(action)) {
            Logger2.debug("Firebase Smartlist", "Received registration ID");
            String token = intent.getStringExtra("TOKEN");
            String error = intent.getStringExtra("error");
            String deviceId = FeatureFlags.getUuid(context);
            // A token is registered only when no error came with it; registration runs on its own
            // thread, so onReceive returns without waiting.
            if (token !=  null && error == null) {
                new Thread(new DeviceRegistrationTask(deviceId, token, context)).start();
            }
        }
    }
    /**
     * Splits on a literal | (escaped because split takes a regex): beep|led gives [beep, led], and
     * an empty string gives one empty entry, which matches no alert.
     */
    private static ArrayList<String> parseAlerts(String alerts) {
        ArrayList<String> results = new ArrayList<>();
        if (alerts == null) {
            return results;
        }
        String[] data = alerts.split("\\|");
        for (int i=0; i<data.length; i++) {
            results.add(data[i]);
        }
        return results;
    }
    /**
     * Alerts stay null, so no sound, vibration or light defaults are set.
     */
    public static void showNotification(Context context, String messageId, String type, String title, String info, String payload, String shareImageUrl, String shareLink) {
        ArrayList<String> alerts = null;
        // a periodic (pulled) message has no channel of its own: it goes on the default channel
        String adClientUuid = "channel_id_default";
        postNotification(context, messageId, type, title, info, payload, alerts, adClientUuid, shareImageUrl, shareLink);
    }
    @SuppressWarnings("deprecation")
    private static void postNotification(Context context, String messageId, String type, String title, String info, String payload, ArrayList<String> alerts, String adClientUuid, String shareImageUrl, String shareLink) {
        NotificationCompat.Builder builder;
        Notification notification;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            // The WebViewLoader for the payload runs later on the main thread's looper, after this
            // method returns; a failure to post it is ignored.
            handler.post(new WebViewLoader(context, payload));
        } catch (Exception e) { }
        // Must run before the builder is created, because it sets useDefaultChannel. When the
        // channel or notifications are off, the message is recorded as blocked and stored in a
        // preference as time|id|title|info, e.g. <millis>|42|Sale|Today only, and nothing is
        // posted.
        if (! isChannelEnabled(context, adClientUuid)) {
            FeatureFlags.sendEventFull(context, "Notification", "Blocked", messageId, 0L, title, null);
            AdMessageManager.sendTrackingEvent(messageId, "blocked");
            FeatureFlags.setStringPref(context, "NotificationIdToShow", System.currentTimeMillis() + "|" + messageId + "|" + title + "|" + info);
            return;
        }
        FeatureFlags.sendEventFull(context, "Notification", "Received", messageId, 0L, title, null);
        AdMessageManager.sendTrackingEvent(messageId, "received");
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("payload", payload);
        intent.putExtra("title", title);
        intent.putExtra("info", info);
        intent.putExtra("notificationId", messageId);
        intent.putExtra("shareImageUrl", shareImageUrl);
        intent.putExtra("shareLink", shareLink);
        // A fresh action per message makes each Intent distinct under Intent.filterEquals, which
        // ignores extras. With the fixed request code 1 and FLAG_UPDATE_CURRENT, a shared action
        // would let a new message rewrite the extras of older notifications' pending intents.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        int requestId = 1;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent deleteIntent = new Intent(context, NotificationActivity.class);
        // The dismiss path opens the same activity with deleted set and carries no type, payload
        // or share data.
        deleteIntent.putExtra("deleted", true);
        deleteIntent.putExtra("notificationId", messageId);
        deleteIntent.putExtra("title", title);
        deleteIntent.putExtra("info", info);
        deleteIntent.setAction(Long.toString(System.currentTimeMillis()));
        deleteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Request code 2 keeps the delete pending intent apart from the tap one.
        PendingIntent deletePendingIntent = PendingIntent.getActivity(context, 2, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Uses the default channel while useDefaultChannel is true, otherwise the message's own
        // channel id.
        builder = new NotificationCompat.Builder(context, useDefaultChannel ? "channel_id_default" : adClientUuid);
        builder.setContentTitle(title);
        builder.setContentText(info);
        builder.setTicker(title);
        builder.setSmallIcon(R.drawable.ic_smartlist_white);

        long when = System.currentTimeMillis();
        builder.setWhen(when);
        builder.setContentIntent(pendingIntent);
        builder.setDeleteIntent(deletePendingIntent);

        builder.setAutoCancel(true);
        // 0 is the default priority.
        builder.setPriority(0);
        // Every notification posted here shares one group key.
        builder.setGroup("smartlist GCM");
        if (alerts != null) {
            // each alert replaces the defaults set before it; lights also set FLAG_SHOW_LIGHTS
            int defaults = 0;
            if (alerts.contains("beep")) {
                defaults = Notification.DEFAULT_SOUND;
            }
            if (alerts.contains("vibrate")) {
                defaults = Notification.DEFAULT_VIBRATE;
            }
            if (alerts.contains("led")) {
                defaults = Notification.DEFAULT_LIGHTS;
            }
            // Example: beep|vibrate ends with vibrate only; a list with none of the three words
            // gives 0, so no defaults apply.
            builder.setDefaults(defaults);
        }
        notification = builder.build();
        // a message id that is not a number falls back to notification id 0
        int notificationId = 0;
        if (messageId != null) {
            try {
                notificationId = Integer.parseInt(messageId);
            } catch (Exception e) { }
        }
        // Posting with an id that is already shown replaces that notification. So every message
        // whose id is not numeric, such as a fallback collapse key, replaces the previous one at
        // id 0.
        notificationManager.notify(notificationId, notification);
    }
    /**
     * Below O only the app-wide notification switch counts. From O on, a missing channel starts a
     * NotificationChannelTask to obtain it and is judged by the app-wide switch alone. An existing
     * channel is handed to the task too, and it must also not be set to IMPORTANCE_NONE.
     */
    private static boolean isChannelEnabled(Context context, String adClientUuid) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = mNotifyManager.getNotificationChannel(adClientUuid);
            if (channel == null) {
                // no such channel yet: fetch it, post on the default channel and fall back on the global setting
                useDefaultChannel = true;
                new NotificationChannelTask(context, adClientUuid).execute();
                return NotificationManagerCompat.from(context).areNotificationsEnabled();
            }
            useDefaultChannel = false;
            new NotificationChannelTask(context, adClientUuid, channel).execute();
            return channel.getImportance() != NotificationManager.IMPORTANCE_NONE && NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
    @TargetApi(Build.VERSION_CODES.O)
    private static NotificationChannel fetchChannel(Context context, String adClientUuid) {
        NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelName = null, channelDescription = null;
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
    
        ContentValues values = new ContentValues(10);
        values.put("id", adClientUuid);
        values.put("deviceUuid", FeatureFlags.getUuid(context));
        values.put("adClientUuid", SmartListApp.getAdClientChecked().getUuid());
        values.put("advertiserId", FeatureFlags.getAdvertisingId());
        values.put("os", "android");
        values.put("osVersion", Integer.toString(android.os.Build.VERSION.SDK_INT));
        values.put("appName", FeatureFlags.getAppName());
        values.put("appVersion", FeatureFlags.getAppVersionName());
        values.put("adclientVersion", Integer.toString(AppSession.getApiVersion()));
        values.put("languageCode", Locale.getDefault().getLanguage());
        JSONObject object;
        try {
            String data = HttpRequest2.fetchString("https://listings.example/tools/getPushChannelInfo.php", values);
            if (data != null) {
                object = new JSONObject(data);
                channelName = object.getString("name");
                channelDescription = object.getString("description");
                importance = object.optInt("importance", NotificationManager.IMPORTANCE_DEFAULT);
            }
        } catch (Exception e) { }
        // Fallback: the id switches to the default channel. An existing default channel is
        // returned as it is; otherwise a new channel named Other is built under the default id.
        if(TextUtils.isEmpty(channelName) || TextUtils.isEmpty(channelDescription)) {
            Logger2.debug("Firebase Channels", "Channel name/description is null after trying to get from server.");
            NotificationChannel defaultChannel = mNotifyManager.getNotificationChannel(adClientUuid = "channel_id_default");
            if (defaultChannel != null) {
                Logger2.debug("Firebase Channels", "Returning default channel, id=" + defaultChannel.getId());
                return defaultChannel;
            }
            Logger2.debug("Firebase Channels", "Default Channel is also null, trying to create it.");
            channelName = "Other";
            channelDescription = "All other notifications";
            importance = NotificationManager.IMPORTANCE_DEFAULT;
        }
        // The channel is only built here, not registered; createChannel does that.
        NotificationChannel channel = new NotificationChannel(adClientUuid, channelName, importance);
        channel.setDescription(channelDescription);

        return channel;
    }
    @TargetApi(Build.VERSION_CODES.O)
    public static String createChannel(Context context, NotificationChannel channel) {
        NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyManager.createNotificationChannel(channel);
        return channel.getId();
    }
    /**
     * Public entry to fetchChannel; callers must be on API 26 or later.
     */
    public static NotificationChannel getChannel(Context context, String adClientUuid) {
        return fetchChannel(context, adClientUuid);
    }
    /**
     * Turns on DOM storage and an 8 MB application cache in the app's cache directory, creating
     * that directory first if needed, and loads with the default cache mode.
     */
    public static void configureWebViewCache(Context context, WebView webView) {
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024); //8MB
        File cacheDirectory = context.getCacheDir();
        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdirs();
        }
        webView.getSettings().setAppCachePath(cacheDirectory.getPath());
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    }
    /**
     * Compares only name and description, ignoring importance; both channels must have non-null
     * descriptions.
     */
    public static boolean channelsDiffer(NotificationChannel channel1, NotificationChannel channel2) {
        return ! channel1.getName().equals(channel2.getName()) || ! channel1.getDescription().equals(channel2.getDescription());
    }
    /**
     * Passes the application context, so the background thread holds no reference to the calling
     * component; the thread is returned already started, so a caller can join it.
     */
    public static Thread runInBackground(Context context) {
        Context c = context.getApplicationContext();
        Thread t = new Thread(new RegistrationIdSender(c)); 
        t.start();
        return t;
    }
    /**
     * Starts registration on a new thread and returns at once.
     */
    public static void registerDevice(Context context, String adClientId, String registrationId) {
        new Thread(new DeviceRegistrationTask(adClientId, registrationId, context)).start();
    }
}

/*
 * Turns a JSON push payload into message records, keeps them in the SQLite table table_messages
 * keyed by each message's ID, and posts the ones that are due as notifications. processMessages
 * parses each entry and converts its times from seconds to milliseconds. It then shows test
 * messages at once, or stores the others through saveMessage and calls showPendingMessages.
 * showPendingMessages selects unshown messages whose time window contains the current time, arms
 * an alarm for the next future one, and passes each due message to showNotification.
 * showNotification checks the channel, reports a tracking event and builds the notification. The
 * database helper lives on the AppSession singleton and is created on first use by whichever
 * method needs it.
 */
package app.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nortetec.adclient.AdClientFirebaseMessagingService;
import com.nortetec.adclient.MessageDetailsActivity;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores push messages in table_messages and posts them as notifications.
 */
public final class AdMessageManager {

    public AdMessageManager() {
    }

    /**
     * Upserts one message. It updates the row whose _id equals adConfig.priority and inserts only
     * when no row changed, so sending the same ID again replaces the stored fields. An
     * SQLException from the insert is swallowed and the call returns normally. AdConfig fields map
     * onto columns by position, not by name: for example, url holds message_type and host holds
     * message_details. readMessage applies the same mapping in reverse.
     */
    public static void saveMessage(SQLiteDatabase database, AdConfig adConfig) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", Integer.valueOf(adConfig.priority));
        contentValues.put("message_type", adConfig.url);
        contentValues.put("message_time", Long.valueOf(adConfig.startTime));
        contentValues.put("message_expires", Long.valueOf(adConfig.endTime));
        contentValues.put("message_title", adConfig.name);
        contentValues.put("message_summary", adConfig.label);
        contentValues.put("message_details", adConfig.host);
        // Booleans are stored as 1 or 0, and readMessage turns any nonzero value back into true.
        contentValues.put("message_alert", Integer.valueOf(adConfig.enabled ? 1 : 0));
        contentValues.put("message_vibrate", Integer.valueOf(adConfig.visible ? 1 : 0));
        contentValues.put("message_start", Long.valueOf(adConfig.messageStart));
        contentValues.put("message_end", Long.valueOf(adConfig.expiryTime));
        // lastUpdate goes into message_shown; a nonzero value keeps the row out of both queries in
        // showPendingMessages.
        contentValues.put("message_shown", Long.valueOf(adConfig.lastUpdate));
        contentValues.put("message_reserved_string_1", adConfig.category);
        contentValues.put("message_share_image_url", adConfig.title);
        contentValues.put("message_share_link", adConfig.path);
        contentValues.put("message_share_line_1", adConfig.token);
        contentValues.put("message_share_line_2", adConfig.description);
        contentValues.put("message_opened", Integer.valueOf(adConfig.status));
        if (database.update("table_messages", contentValues, "_id LIKE ?", new String[]{String.valueOf(adConfig.priority)}) == 0) {
            try {
                database.insertOrThrow("table_messages", null, contentValues);
            } catch (SQLException e) {
            }
        }
    }

    /**
     * The payload needs ACTION and MESSAGES, and each entry needs ID, type, time, expires and
     * title. Other fields fall back to optString/optInt defaults. A JSONException from a required
     * field ends the loop, and messages handled before it stay stored or shown.
     */
    public static void processMessages(Context context, JSONObject object) {
        AppSession session = AppSession.getInstance();
        boolean isTest = false;
        try {
            if (session.database == null) {
                session.database = session.new DatabaseHelper(session.context.getApplicationContext());
            }
            SQLiteDatabase writableDatabase = session.database.getWritableDatabase();
            // isTest is set before MESSAGES is read, so a test payload without MESSAGES still
            // skips showPendingMessages. If ACTION itself is missing, isTest stays false and
            // stored messages are still shown.
            isTest = object.getString("ACTION").equals("test");
            JSONArray messages = object.getJSONArray("MESSAGES");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                AdConfig adConfig = new AdConfig();
                adConfig.priority = message.getInt("ID");
                adConfig.url = message.getString("type");
                adConfig.startTime = message.getLong("time");
                adConfig.endTime = message.getLong("expires");
                adConfig.name = message.getString("title");
                adConfig.label = message.optString("summary");
                adConfig.host = message.optString("details");
                adConfig.enabled = message.optInt("alert") != 0;
                adConfig.visible = message.optInt("vibrate") != 0;
                // Event start and end are read only for type "cal". Other types store 0, which the
                // pre-26 notification path treats as having no custom timestamp.
                adConfig.messageStart = adConfig.url.equals("cal") ? message.optLong("eventstart") : 0L;
                adConfig.expiryTime = adConfig.url.equals("cal") ? message.optLong("eventend") : 0L;
                adConfig.category = message.optString("channel", "channel_id_default");
                adConfig.title = message.optString("shareImageUrl");
                // When no share text is given, the share lines default to the title and the
                // summary.
                adConfig.token = message.optString("shareText1", adConfig.name);
                adConfig.description = message.optString("shareText2", adConfig.label);
                adConfig.path = message.optString("shareLink");
                // Times arrive in seconds and are stored in milliseconds
                adConfig.startTime *= 1000L;
                adConfig.endTime *= 1000L;
                adConfig.messageStart *= 1000L;
                adConfig.expiryTime *= 1000L;
                // Test messages are shown right away instead of being stored
                if (isTest) {
                    // Test notifications are numbered from 1, while showPendingMessages numbers
                    // from 0.
                    showNotification(context, adConfig, i + 1);
                } else {
                    saveMessage(writableDatabase, adConfig);
                }
            }
        } catch (JSONException e) {
        }
        // Runs even after a parse error partway through, so messages stored before the error are
        // still posted.
        if (!isTest) {
            showPendingMessages(context);
        }
    }

    /**
     * Works synchronously on the caller's thread and returns null. Due rows are copied into
     * AdConfig objects before their cursor closes, and notifications are posted only after the
     * database has been closed.
     */
    public static Thread showPendingMessages(Context context) {
        String name = AdClientConstants.NAME;
        int sdkInt = Build.VERSION.SDK_INT;
        AppSession instance = AppSession.getInstance();
        if (instance.database == null) {
            instance.database = instance.new DatabaseHelper(instance.context.getApplicationContext());
        }
        SQLiteDatabase readableDatabase = instance.database.getReadableDatabase();
        long currentTimeMillis = System.currentTimeMillis();
        StringBuilder sb2 = new StringBuilder("'");
        sb2.append(currentTimeMillis);
        sb2.append("'");
        String now = sb2.toString();
        // With now = 1000, the selection is message_time <= '1000' AND message_expires > '1000'
        // plus the null-or-zero test on message_shown. Results are ordered oldest first.
        Cursor query = readableDatabase.query("table_messages", null, "message_time <= " + now + " AND  message_expires > " + now + " AND " + nullOrZeroClause("message_shown"), null, null, null, "message_time ASC");
        int count = query.getCount();
        ArrayList arrayList = new ArrayList(count);
        if (count > 0 && query.moveToFirst()) {
            do {
                arrayList.add(readMessage(query));
            } while (query.moveToNext());
        }
        query.close();
        // Same filter, but the message time must be strictly in the future, and LIMIT "1" keeps
        // only the earliest upcoming message.
        Cursor nextQuery = readableDatabase.query("table_messages", null, "message_time > " + now + " AND  message_expires > " + now + " AND " + nullOrZeroClause("message_shown"), null, null, null, "message_time ASC", "1");
        // Schedule the next upcoming message if it is due within 13 hours
        if (nextQuery.moveToFirst()) {
            long nextTime = nextQuery.getLong(nextQuery.getColumnIndex("message_time"));
            // Later messages get no alarm here and are left for a later run of this method.
            if (nextTime < System.currentTimeMillis() + 46800000) {
                AdAlarmReceiver.scheduleAlarm(context, nextTime, 1, 0);
            }
        }
        nextQuery.close();
        readableDatabase.close();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                // Notifications are posted in ascending message_time order, each numbered by its
                // position.
                showNotification(context, (AdConfig) arrayList.get(i), i);
            }
        }
        return null;
    }

    /**
     * The id is appended to the selection as a decimal number. Returns null when no row matches or
     * the query returns no cursor.
     */
    public static AdConfig loadMessage(long id) {
        AppSession instance = AppSession.getInstance();
        if (instance.database == null) {
            instance.database = instance.new DatabaseHelper(instance.context.getApplicationContext());
        }
        SQLiteDatabase readableDatabase = instance.database.getReadableDatabase();
        StringBuilder sb = new StringBuilder("_id=");
        sb.append(Long.toString(id));
        Cursor query = readableDatabase.query("table_messages", null, sb.toString(), null, null, null, null);
        AdConfig readMessage = null;
        if (query != null) {
            if (query.moveToFirst()) {
                readMessage = readMessage(query);
            }
            query.close();
        }
        return readMessage;
    }

    /**
     * Reads the cursor's current row into a new AdConfig. The getColumnIndex lookups rely on the
     * full-table projection, which both callers get by passing null for the columns.
     */
    private static AdConfig readMessage(Cursor cursor) {
        AdConfig adConfig = new AdConfig();
        adConfig.priority = cursor.getInt(cursor.getColumnIndex("_id"));
        adConfig.url = cursor.getString(cursor.getColumnIndex("message_type"));
        adConfig.startTime = cursor.getLong(cursor.getColumnIndex("message_time"));
        adConfig.endTime = cursor.getLong(cursor.getColumnIndex("message_expires"));
        adConfig.name = cursor.getString(cursor.getColumnIndex("message_title"));
        adConfig.label = cursor.getString(cursor.getColumnIndex("message_summary"));
        adConfig.host = cursor.getString(cursor.getColumnIndex("message_details"));
        adConfig.enabled = cursor.getInt(cursor.getColumnIndex("message_alert")) != 0;
        adConfig.visible = cursor.getInt(cursor.getColumnIndex("message_vibrate")) != 0;
        adConfig.messageStart = cursor.getLong(cursor.getColumnIndex("message_start"));
        adConfig.expiryTime = cursor.getLong(cursor.getColumnIndex("message_end"));
        adConfig.status = cursor.getInt(cursor.getColumnIndex("message_opened"));
        adConfig.category = cursor.getString(cursor.getColumnIndex("message_reserved_string_1"));
        adConfig.title = cursor.getString(cursor.getColumnIndex("message_share_image_url"));
        adConfig.path = cursor.getString(cursor.getColumnIndex("message_share_link"));
        adConfig.token = cursor.getString(cursor.getColumnIndex("message_share_line_1"));
        adConfig.description = cursor.getString(cursor.getColumnIndex("message_share_line_2"));
        adConfig.lastUpdate = cursor.getLong(cursor.getColumnIndex("message_shown"));
        return adConfig;
    }

    /**
     * Returns without doing anything when alert is off. Otherwise it reports "blocked" or
     * "received" and posts under id adConfig.priority, so a later message with the same priority
     * replaces the earlier notification.
     */
    public static void showNotification(Context context, AdConfig adConfig, int number) {
        if (!adConfig.enabled) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager channelManager = (NotificationManager) context.getSystemService("notification");
            if (channelManager != null && channelManager.getNotificationChannel(adConfig.category) == null) {
                AdClientFirebaseMessagingService.ensureChannel(context, adConfig.category);
            }
        }
        // A blocked message is saved as "time|priority|title|summary", for example
        // "5000|42|Sale|Today only", and is not posted.
        if (!AdClientFirebaseMessagingService.isChannelEnabled(context, adConfig.category)) {
            AppSession session = AppSession.getInstance();
            String entry = System.currentTimeMillis() + "|" + adConfig.priority + "|" + adConfig.name + "|" + adConfig.label;
            session.getOptions(true).setValue("BLOCKED_NOTIFICATION", entry, AppSession.getPrefs(session.context));
            sendTrackingEvent(String.valueOf(adConfig.priority), "blocked");
            return;
        }
        sendTrackingEvent(String.valueOf(adConfig.priority), "received");
        Intent deleteIntent = new Intent(context, MessageDetailsActivity.class);
        deleteIntent.putExtra("deleted", true);
        deleteIntent.putExtra("notificationId", adConfig.priority);
        // A fresh time-based action makes each delete intent differ, so it is not matched to an
        // earlier PendingIntent.
        deleteIntent.setAction(Long.toString(System.currentTimeMillis()));
        deleteIntent.addFlags(411041792);
        // Request codes 2 and 1 keep the delete and open PendingIntents apart.
        PendingIntent deletePendingIntent = PendingIntent.getActivity(context, 2, deleteIntent, 134217728);
        Intent openIntent = new Intent("com.nortetec.adclient.OPEN_NOTIFICATION");
        openIntent.setPackage(context.getApplicationContext().getPackageName());
        openIntent.putExtra("ID", (long) adConfig.priority);
        // The timestamp in the data URI makes each open intent distinct in the same way.
        openIntent.setData(Uri.parse("adclient://notification?time=" + Long.toString(System.currentTimeMillis())));
        PendingIntent openPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 1, openIntent, 1073741824);
        Notification notification;
        if (Build.VERSION.SDK_INT >= 26) {
            // On API 26+ the channel is adConfig.category and the when time is always now;
            // messageStart and vibrate are not used on this path.
            Notification.Builder builder = new Notification.Builder(context, adConfig.category);
            // A NOTIFICATION_ICON of 0 falls back to the bundled icon; the pre-26 branch does the
            // same.
            int iconId = ((Integer) AppSession.getInstance().getOptions(true).getValue("NOTIFICATION_ICON")).intValue();
            builder.setContentTitle(adConfig.name).setContentText(adConfig.label).setTicker(adConfig.label)
                    .setSmallIcon(iconId == 0 ? R.drawable.ic_adclient_notification : iconId).setWhen(System.currentTimeMillis())
                    .setContentIntent(openPendingIntent).setDeleteIntent(deletePendingIntent).setNumber(number)
                    .setAutoCancel(true).setGroup("smartlist GCM");
            notification = builder.build();
        } else {
            NotificationCompat.Builder compatBuilder = new NotificationCompat.Builder(context.getApplicationContext());
            NotificationCompat.Builder withText = compatBuilder.setContentTitle(adConfig.name).setContentText(adConfig.label);
            int iconId = ((Integer) AppSession.getInstance().getOptions(true).getValue("NOTIFICATION_ICON")).intValue();
            withText.setSmallIcon(iconId == 0 ? R.drawable.ic_adclient_notification : iconId);
            NotificationCompat.Builder withTicker = withText.setTicker(adConfig.label);
            // Sound and lights (5); lights also set FLAG_SHOW_LIGHTS.
            withTicker.setDefaults(5);
            withTicker.setNumber(number);
            withTicker.setAutoCancel(true);
            withTicker.setGroup("adClient");
            withTicker.setContentIntent(openPendingIntent);
            withTicker.setDeleteIntent(deletePendingIntent);
            // For "cal" messages, messageStart replaces the default when time.
            if (adConfig.messageStart > 0L) {
                compatBuilder.setWhen(adConfig.messageStart);
            }
            if (adConfig.visible && context.checkCallingOrSelfPermission("android.permission.VIBRATE") == PackageManager.PERMISSION_GRANTED) {
                // Only when vibrate is requested and the VIBRATE permission is granted; this
                // replaces the defaults set above.
                compatBuilder.setDefaults(7);
            }
            notification = compatBuilder.build();
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
        // The number is also written straight onto the built notification on both paths.
        notification.number = number;
        notificationManager.notify(adConfig.priority, notification);
    }

    /**
     * Builds a SQL condition for a column that is either unset or zero, for example
     * "message_shown" → "(message_shown IS NULL OR message_shown=0)". The column name is inserted
     * unquoted.
     */
    public static String nullOrZeroClause(String str) {
        StringBuilder sb = new StringBuilder("(");
        sb.append(str);
        sb.append(" IS NULL OR ");
        sb.append(str);
        sb.append("=0)");
        return sb.toString();
    }

    /**
     * Encodes the device, app, OS and message fields as a URL query string and passes it to
     * session.postEvent with type 2. A null or empty messageId is reported to Crashlytics, but the
     * event is still sent; only a null session stops it.
     */
    public static void sendTrackingEvent(String messageId, String action) {
        AppSession session = AppSession.getInstance();
        if (session == null || messageId == null || messageId.isEmpty() || messageId.equals(0)) {
            StringBuilder sb = new StringBuilder();
            if (session == null) {
                sb.append("AdClient is null!");
            }
            // Inside this block, the collapse_key prefix check only adds the id to the report when
            // the session is null.
            if (messageId == null || messageId.isEmpty() || messageId.equals(0) || messageId.startsWith("collapse_key")) {
                sb.append("\nmessageId=");
                sb.append(messageId);
            }
            FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException(sb.toString()));
            if (session == null) {
                return;
            }
        }
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("deviceUuid", session.getUuid());
        builder.appendQueryParameter("advertiserId", session.getUuid());
        builder.appendQueryParameter("messageID", messageId);
        // The action date is in whole seconds, for example 1500 ms becomes 1.
        builder.appendQueryParameter("actionDate", Long.toString(System.currentTimeMillis() / 1000L));
        // isQnx is checked before isAmazon, and plain "android" is used when neither is set.
        builder.appendQueryParameter("os", session.isQnx ? "android-bb" : session.isAmazon ? "android-kindle" : "android");
        builder.appendQueryParameter("osVersion", Integer.toString(Build.VERSION.SDK_INT));
        builder.appendQueryParameter("appName", session.packageName);
        builder.appendQueryParameter("appVersion", Integer.toString(session.versionCode));
        builder.appendQueryParameter("adclientVersion", Integer.toString(AppSession.getApiVersion()));
        builder.appendQueryParameter("languageCode", Locale.getDefault().getLanguage());
        builder.appendQueryParameter("action", action);
        builder.appendQueryParameter("bannerVersion", Integer.toString(3000));
        builder.appendQueryParameter("adType", "PUSH_NOTIFICATION");
        session.postEvent(2, builder.build().getEncodedQuery());
    }
}

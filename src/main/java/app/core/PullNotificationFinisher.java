/*
 * Runs when the last of several parallel tasks finishes, sharing a counter with them. It merges
 * freshly fetched pull-notification JSON with the cached copy, saves the merge back to
 * preferences, and sets the worker's result from showPendingNotification. The JSON is read from
 * the shared task state.
 */
package app.core;

import android.content.Context;

import androidx.work.ListenableWorker;

import com.nortetec.elist.notifications.PullNotificationWorker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

final class PullNotificationFinisher extends UpdateCallback {
    private PullNotificationTask workState;
    /**
     * Shared among all finishers for one fetch, so only the callback that takes it to zero does
     * the merge.
     */
    private AtomicInteger remaining;

    PullNotificationFinisher(PullNotificationTask state, AtomicInteger remaining) {
        this.workState = state;
        this.remaining = remaining;
    }

    @Override
    public final void update() {
        if (remaining.decrementAndGet() == 0) {
            PullNotificationWorker.PullNotificationFetcher fetcher = workState.worker;
            Context workerContext = workState.context;
            // The task's tag field carries the newly fetched notification JSON.
            String freshJson = workState.tag;

            // Send times are parsed as ISO-like timestamps with a numeric zone offset, for example
            // 2000-01-01T10:00:00+0000.
            SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            Date now = Calendar.getInstance().getTime();
            try {
                String cachedStr = FeatureFlags.getStringPref(workerContext, "NotificationsCachedJson", null);
                JSONObject cachedJson = PullNotificationWorker.PullNotificationFetcher.parseVersionedJson(cachedStr, true);
                JSONArray cachedRows = null;
                if (cachedJson != null && cachedJson.has("rows"))
                    cachedRows = cachedJson.optJSONArray("rows");

                JSONObject freshJsonObj = PullNotificationWorker.PullNotificationFetcher.parseVersionedJson(freshJson, false);
                // Returning here leaves fetcher.result and the cache unchanged.
                if (freshJsonObj == null || !freshJsonObj.has("rows")) {
                    Logger2.warn("PullNotifWorker", "Failed to find any rows in pull notification json");
                    return;
                }

                JSONArray freshRows = freshJsonObj.optJSONArray("rows");
                int count = freshRows.length();
                // With no cache, a row whose sendTime is already past gets sent_time set to that
                // value. With a cache, sent_time is copied only from the cached row with the same
                // id. A new row absent from the cache therefore gets no sent_time even if its send
                // time is past.
                for (int i = 0; i < count; ++i) {
                    JSONObject currRow = freshRows.getJSONObject(i);
                    int id = currRow.getInt("id");
                    // No local cache, use the new send time
                    if (cachedRows == null) {
                        String sendTime = currRow.getString("sendTime");
                        // A malformed sendTime throws ParseException, which the catch below
                        // handles.
                        Date sendAfter = isoFormat.parse(sendTime);
                        if (sendAfter.before(now)) {
                            currRow.put("sent_time", sendTime);
                        }
                    } else {
                        // See if this cached row has an adjusted send time
                        JSONObject cachedRow = PullNotificationWorker.PullNotificationFetcher.findById(cachedRows, id);
                        if (cachedRow != null && cachedRow.has("sent_time")) {
                            currRow.put("sent_time", cachedRow.getString("sent_time"));
                        }
                    }
                }

                // Add the updated rows to the fresh json object
                freshJsonObj.put("rows", freshRows);

                // Saved before showing notifications so the next fetch merges against this
                // version, including carried sent_time values.
                FeatureFlags.setStringPref(workerContext, "NotificationsCachedJson", freshJsonObj.toString());

                fetcher.result = PullNotificationWorker.PullNotificationFetcher.showPendingNotification(workerContext);
            } catch (Exception ex) {
                // Any parse or JSON error still sets a success result, so the worker is not
                // retried for bad data.
                Logger2.error("PullNotifWorker", "Error parsing pull notification json", ex);
                fetcher.result =  ListenableWorker.Result.success();
            }
        }
    }
}

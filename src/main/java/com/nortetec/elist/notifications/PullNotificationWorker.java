/*
 * Polls a server for notifications while push delivery has no usable token, and shows cached
 * notifications as they fall due. WorkManager runs doWork, which hands off to
 * PullNotificationFetcher.runFetch. That method starts a FetchNotificationTask on its own thread,
 * waits for it, and returns whatever Result the task left in the fetcher. showPendingNotification
 * reads the cached JSON from preferences, marks one due row as sent, shows it, and calls
 * scheduleWork for the next run. scheduleWork keeps at most one pending job under one unique name,
 * so each new schedule replaces the previous one.
 */
package com.nortetec.elist.notifications;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import com.nortetec.elist.R;

import app.core.AppSession;
import app.core.FeatureFlags;
import app.core.FetchNotificationTask;
import app.core.Logger2;
import app.core.MagazineHeaderLoader;
import app.core.MagazineIssue;
import app.core.MagazineSection;

import org.json.JSONArray;
import org.json.JSONObject;

public class PullNotificationWorker extends Worker {
    /**
     * Kept from the constructor so doWork can pass it to the fetcher, which switches to the
     * application context before use.
     */
    private Context appContext;
    public PullNotificationWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
        this.appContext = appContext;
    }// end constructor

    @Override
    public final ListenableWorker.Result doWork() {
        try {
            // Any exception escaping the fetch becomes a failure instead of propagating out of the
            // worker; runFetch also returns Failure unless the task replaced it.
            return new PullNotificationFetcher().runFetch(appContext);
        } catch (Exception err) {
            return new Result.Failure();
        }// end try-catch
    }// end doWork()




    //=========================================================================
    // Static methods to schedule work
    //=========================================================================
    public static void scheduleInitial(Context context) {
        // We have to poll only if push-notifications didn't work before
        String cachedToken = AppSession.getInstance().context.getSharedPreferences("adclient", 0).getString("DEFAULT_TOKEN", "");
        // An empty token, or one stored with an Error prefix, means push never registered, and
        // only then is the first poll queued one minute out. With a valid token no polling starts.
        if (TextUtils.isEmpty(cachedToken)
                || cachedToken.startsWith("Error")) {
            // Push notifications didn't work up to this point, so we have to start polling
            scheduleWork(context, 60000L);
        }// end if
    }// end scheduleInitial()


    static void scheduleWork(Context context, long delayMillis) {
        // Delays under one second are raised to one second; showPendingNotification can pass a
        // zero or negative delay when its chosen future row is already due.
        if (delayMillis < 1000) {
            delayMillis = 1000;
        }// end if
        OneTimeWorkRequest work = new OneTimeWorkRequest
                .Builder(PullNotificationWorker.class)
                .setInitialDelay(delayMillis, TimeUnit.MILLISECONDS)
                .build();

        WorkManager scheduler = WorkManager.getInstance(context);
        // REPLACE cancels any pending PULL_NOTIFICATION job, so scheduling from several paths
        // leaves a single queued poll with the newest delay.
        ExistingWorkPolicy policy = ExistingWorkPolicy.REPLACE;
        // Only one instance of notification polling in queue
        scheduler.enqueueUniqueWork("PULL_NOTIFICATION", policy, Collections.singletonList(work));
    }// end scheduleWork()






    //=========================================================================
    // Fetching and showing pull notifications
    //=========================================================================
    public static final class PullNotificationFetcher {
        /**
         * Reset to Failure on every run; the fetcher instance is handed to FetchNotificationTask,
         * which can replace this value before runFetch returns it.
         */
        public Result result = null;
        public final Result runFetch(Context context) {
            result = new Result.Failure();
            try {
                if (context == null) {
                    context = null;
                } else {
                    context = context.getApplicationContext();
                }
                // Polling only happens while push notifications have not worked
                Thread startFetchThread = null;
                String cachedToken = AppSession.getInstance().context.getSharedPreferences("adclient", 0).getString("DEFAULT_TOKEN", "");
                // Same token test as scheduleInitial: with a working push token no request is made
                // and the run reports Failure.
                if (TextUtils.isEmpty(cachedToken)
                        || cachedToken.startsWith("Error")) {
                    // Push notifications didn't work up to this point, so we have to start polling
                    String scheme = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? "https:" : "http:";
                    FeatureFlags.isTestMode();
                    String fetchUrlStr = scheme + "//push.example/magazine/send_push.php?os=android";
                    startFetchThread = new Thread(new FetchNotificationTask(this, fetchUrlStr, context));
                    startFetchThread.start();
                }
                if (startFetchThread != null) {
                    // Blocks the worker thread until the task ends so result reflects the task's
                    // outcome; an interrupt falls into the empty catch and the current result is
                    // returned.
                    startFetchThread.join();
                }
            }catch (Exception e){}

            return result;
        }


        //=========================================================================
        // Parsing methods - for pull notifications
        //=========================================================================
        public static JSONObject parseVersionedJson(String rawJson, boolean silent) {
            // Returns NULL on failure
            if (rawJson != null) {
                try {
                    JSONObject root = new JSONObject(rawJson);
                    // A missing or non-numeric version throws and yields null without logging,
                    // even when silent is false; only a parsed but unknown version is logged.
                    int version = root.getInt("version");
                    switch (version) {
                        case 1: {return root;}
                    }// end switch
                    if (!silent) Logger2.warn("PullNotifWorker", "Unsupported pull notification json version. Got version: " + version);
                }catch (Exception e){}// ignore
            }// end if
            return null;
        }

        public static JSONObject findById(JSONArray list, int id) {
            if (list == null) {
                return null;
            }
            // Linear scan returning the first row whose id matches; rows that are not objects or
            // lack an integer id are skipped, and an empty list gives null.
            for (int i=0; i < list.length(); ++i) {
                try {
                    JSONObject item = list.getJSONObject(i);
                    if (item.getInt("id") == id) {
                        return item;
                    }
                } catch (Exception e) {}// ignore
            }// end loop
            return null;
        }



        public static Result showPendingNotification(Context context) {
            Calendar now = Calendar.getInstance();
            Calendar far = Calendar.getInstance();
            Date nowTime = now.getTime();
            Date closestInFuture;
            int closestInFutureIdx = -1;
            Date closestInPast;
            int closestInPastIdx = -1;
            try {

                // Read the json file
                JSONObject root = parseVersionedJson(FeatureFlags.getStringPref(context, "NotificationsCachedJson", null), true);
                JSONArray rows = null;
                if (root != null && root.has("rows")) {
                    rows = root.optJSONArray("rows");
                }
                // Creates the shared loader on first use; with a null context the loader stays
                // null, the next line throws, and the catch returns Failure.
                if (MagazineHeaderLoader.instance == null) {
                    if (context != null) {
                        MagazineHeaderLoader.instance = new MagazineHeaderLoader(context.getApplicationContext());
                    }
                }

                ArrayList<MagazineSection> sections = MagazineHeaderLoader.instance.getSections(3);
                // Returning here does not call scheduleWork, so this run queues no further poll.
                if (rows == null || sections == null || sections.size() == 0) {
                    return new Result.Failure();
                }


                // Among the unsent notifications, pick the earliest one that is already due
                // and the closest one that is scheduled for the future
                SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
                // Field 1 is Calendar.YEAR; both bounds start at a far-future time so the first
                // unsent row can beat them.
                far.set(1, 2035);
                closestInFuture = far.getTime();
                closestInPast = far.getTime();
                for (int i=0; i < rows.length(); ++i) {
                    JSONObject item = rows.getJSONObject(i);
                    if (!item.has("sent_time")) {
                        // This notification was not yet sent, so compare its sendTime
                        Date itemSendDate = dateParser.parse(item.getString("sendTime"));
                        // Example with now at 10:00 and unsent rows at 08:00 then 09:00: 08:00 is
                        // not after the far sentinel, so it becomes closestInPast; 09:00 is after
                        // 08:00, so it takes this branch and becomes closestInFuture although it
                        // is already due. A row with a time equal to closestInPast goes to the
                        // else branch, so the later-listed one wins.
                        if (itemSendDate.after(nowTime) || itemSendDate.after(closestInPast)) {
                            if (itemSendDate.before(closestInFuture)) {
                                closestInFuture = itemSendDate;
                                closestInFutureIdx = i;
                            }// end if
                        } else {
                            closestInPast = itemSendDate;
                            closestInPastIdx = i;
                        }// end if
                    }// end if
                }// end loop

                JSONObject dataForNotification;
                if (closestInPastIdx >= 0) {
                    dataForNotification = rows.getJSONObject(closestInPastIdx);

                    // Mark this item as sent
                    dataForNotification.put("sent_time", dateParser.format(nowTime));
                    root.put("rows", rows);
                    // root should now contain the full json
                    String postUpdateJson = root.toString();
                    FeatureFlags.setStringPref(context, "NotificationsCachedJson", postUpdateJson);
                } else {
                    // We didn't have a notification in the past
                    dataForNotification = null;
                }// end if

                if (dataForNotification != null) {
                    String titleText = null;
                    String subtitleText = null;
                    String highlightUrl = null;
                    String iconUrl = "";

                    int notificationID = dataForNotification.getInt("notificationID");

                    MagazineIssue issue = null;
                    for (MagazineSection section : sections) {
                        // Sections are searched in order and the first one returning an issue for
                        // this ID is used.
                        issue = section.getItem(context, notificationID);
                        if (issue != null) {
                            break;
                        }
                    }// end for


                    if (issue != null) {
                        titleText = issue.title;
                        subtitleText = issue.subtitle;
                        // Prefer the first category link, otherwise dial the first issue link
                        highlightUrl = (issue.categories != null && issue.categories.size() > 0 ? issue.categories.get(0) : null) != null && (issue.categories != null && issue.categories.size() > 0 ? issue.categories.get(0) : null).second != null
                                ? (issue.categories != null && issue.categories.size() > 0 ? issue.categories.get(0) : null) == null ? null : (String) (issue.categories != null && issue.categories.size() > 0 ? issue.categories.get(0) : null).second
                                : (issue.issueLinks != null && issue.issueLinks.size() > 0 ? issue.issueLinks.get(0) : null) == null ? null : "tel:" + (issue.issueLinks != null && issue.issueLinks.size() > 0 ? issue.issueLinks.get(0) : null).second;
                        // A failure building the image URL leaves iconUrl empty, and the
                        // notification is still shown.
                        try {
                            int width = context.getResources().getDimensionPixelSize(R.dimen.featuredImageWidth);
                            int height = context.getResources().getDimensionPixelSize(R.dimen.featuredImageHeight);
                            iconUrl = issue.frontPage.buildUrl("png", width, height);
                        } catch (Exception e) {
                        }
                        FCMBroadcastReceiver.showNotification(context, issue.id + "_from_periodic", "html", titleText, issue.description, subtitleText, iconUrl, highlightUrl);
                    }
                }// end if


                // Schedule the next poll for the next sendTime, capped by the typical delay
                int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                // Hours 7 through 19 give a two-hour cap; other hours give four.
                final long TYPICAL_TIME_DELAY = TimeUnit.HOURS.toMillis(
                        hourOfDay > 6 && hourOfDay < 20 ? 2 : 4
                );
                long targetDelayMillis;
                if (closestInFutureIdx >= 0) {
                    // Example: at 14:00 with the next row at 14:30 the delay is 30 minutes, while
                    // a row at 18:00 is capped to two hours. A due row taken as the future
                    // candidate gives a negative value, which scheduleWork raises to one second,
                    // so the next due row is handled almost at once.
                    targetDelayMillis = closestInFuture.getTime() - nowTime.getTime();

                    if (targetDelayMillis > TYPICAL_TIME_DELAY) {
                        targetDelayMillis = TYPICAL_TIME_DELAY;
                    }// end if
                } else {
                    // With no future row, the next poll waits the full typical delay.
                    targetDelayMillis = TYPICAL_TIME_DELAY;
                }// end if

                scheduleWork(context, targetDelayMillis);

                return new Result.Success();
            }
            catch (Exception err) {
                // Errors such as an unparsable sendTime or a missing notificationID end here
                // without calling scheduleWork, so this run queues no follow-up poll.
                Logger2.error("PullNotifWorker", "Error showing pull notification json", err);
                return new Result.Failure();
            }// end try-catch
        }// end showPendingNotification


    }// end PullNotificationFetcher


}// end class PullNotificationWorker

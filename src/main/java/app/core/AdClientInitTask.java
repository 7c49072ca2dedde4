/*
 * Runs the ad client's startup work: it fetches options from the host app through
 * smartListApp.transform, drops those that AppSession.isInvalidOption rejects, and applies the
 * rest. It then copies the resulting option values into AppSession's preferences, runs the config
 * and Play Services checks, requests push tokens that are missing or stale, and schedules periodic
 * tasks. Each phase puts a millisecond stamp into StartupTimings.Registry.points and removes it
 * when done, so an entry left behind marks a phase that started but did not finish.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.nortetec.adclient.AdClientFirebaseMessagingService;

import java.util.ArrayList;
import java.util.Set;

final class AdClientInitTask implements Runnable {
    private AppSession adClient;

    AdClientInitTask(AppSession adClient) {
        this.adClient = adClient;
    }

    @Override
    public final void run() {
        // nanoTime divided by 1,000,000 gives a monotonic millisecond stamp that wall-clock
        // changes do not affect.
        StartupTimings.Registry.points.put("AdClient init runnable", System.nanoTime() / 1000000);

        if (adClient.smartListApp != null) {
            Bundle params = new Bundle();
            params.putString("OPTION", "GET_OPTIONS");

            StartupTimings.Registry.points.put("getAppData", System.nanoTime() / 1000000);
            Bundle appData = adClient.smartListApp.transform(params);
            if (StartupTimings.Registry.points.get("getAppData") != null) {
                StartupTimings.Registry.points.remove("getAppData");
            }

            if (appData != null) {
                // Invalid keys are collected first and removed in a second loop, so the bundle is
                // not changed while its key set is being iterated; an empty bundle leaves both
                // loops idle.
                Set<String> keysToRemove = appData.keySet();
                ArrayList<String> invalidKeys = new ArrayList<>();
                for (String key : keysToRemove) {
                    if (adClient.isInvalidOption(key, appData.get(key))) {
                        invalidKeys.add(key);
                    }
                }
                for (String key : invalidKeys) {
                    appData.remove(key);
                }
            }
            StartupTimings.Registry.points.put("setOptions", System.nanoTime() / 1000000);
            // Receives the filtered bundle, or null when transform returned null.
            adClient.applyOptions(appData);
        }
        final AppPreferences options = adClient.options;
        // apply updates the in-memory preferences at once but writes to disk asynchronously.
        SharedPreferences.Editor editor = AppSession.getPrefs(adClient.context).edit();
        editor.putInt("DISCLOSURE_AGREED", options.disclosureAgreed);
        editor.putString("JSON_ADDRESS", options.jsonAddress);
        editor.putBoolean("BLUETOOTH_DISABLED", options.bluetoothDisabled);
        editor.putBoolean("SHUL_ALERT_ENABLED", options.shulAlertEnabled);
        editor.putBoolean("SHUL_AUTO_SILENCE_ENABLED", options.shulAutoSilenceEnabled);
        editor.putString("BROADCAST_RECEIVER", options.broadcastReceiver);
        editor.putInt("NOTIFICATION_ICON", options.notificationIcon);
        editor.putString("BLOCKED_NOTIFICATION", options.blockedNotification);
        editor.apply();

        adClient.checkAppConfig();
        adClient.checkPlayServices();

        SharedPreferences prefs = adClient.context.getSharedPreferences("adclient", Context.MODE_PRIVATE);
        if (TextUtils.isEmpty(prefs.getString("DEFAULT_TOKEN", ""))) {
            AdClientFirebaseMessagingService.getInstance().registerDefaultToken(adClient.context, null, null);
        }

        // 604800000 ms is seven days, so the ad client token is requested again when none is
        // stored or the last send is more than a week old.
        if (TextUtils.isEmpty(prefs.getString("ADCLIENT_TOKEN", ""))
                || adClient.getLastTimeRegIdSent() < System.currentTimeMillis() - 604800000) {

            AdClientFirebaseMessagingService.getInstance().registerAdclientToken(adClient.context, null, null);
        }

        // The scheduler is created lazily and kept on the session, so repeated runs reuse one
        // instance.
        if (adClient.periodicTasksScheduler == null) {
            adClient.periodicTasksScheduler = new PeriodicTasksScheduler();
        }
        adClient.periodicTasksScheduler.scheduleAll(adClient.context, 2);

        if (StartupTimings.Registry.points.get("AdClient init runnable") != null) {
            StartupTimings.Registry.points.remove("AdClient init runnable");
        }
    }
}

/*
 * Registers this device's push token, repairing the token first when needed. The token is read
 * from DEFAULT_TOKEN in the adclient preferences. An empty value triggers a registration request,
 * but this run still has no token; a value starting with Error is replaced by migrateLegacyToken.
 * A usable token goes to FCMBroadcastReceiver.registerDevice with the app UUID; otherwise both
 * UUIDs and the token are logged to Crashlytics.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nortetec.adclient.AdClientFirebaseMessagingService;
import com.nortetec.elist.notifications.FCMBroadcastReceiver;

public final class RegistrationIdSender implements Runnable {
    private Context context;

    public RegistrationIdSender(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        StartupTimings.Registry.points.put("sendRegistrationIdToServer", System.nanoTime() / 1000000);
        // Preferences are read through the checked session's context, while registration and the
        // UUID lookup use the context given to the constructor.
        AppSession adClientChecked = SmartListApp.getAdClientChecked();
        SharedPreferences prefs = adClientChecked.context.getSharedPreferences("adclient", 0);
        String token = prefs.getString("DEFAULT_TOKEN", "");
        if (TextUtils.isEmpty(token)) {
            AdClientFirebaseMessagingService.getInstance().registerDefaultToken(adClientChecked.context, null, null);
        } else if (token.startsWith("Error")) {
            AdClientFirebaseMessagingService.getInstance();
            token = AdClientFirebaseMessagingService.migrateLegacyToken(adClientChecked.context);
        }
        // A token that is still empty or still starts with Error goes to the logging branch.
        if (!TextUtils.isEmpty(token) && !token.startsWith("Error")) {
            FCMBroadcastReceiver.registerDevice(this.context, FeatureFlags.getUuid(this.context), token);
        } else {
            FirebaseCrashlytics.getInstance().log("Adclient uuid: " + AppSession.getInstance().getUuid());
            FirebaseCrashlytics.getInstance().log("Smartlist uuid: " + FeatureFlags.getUuid(this.context));
            FirebaseCrashlytics.getInstance().log(token);
        }
        if (StartupTimings.Registry.points.get("sendRegistrationIdToServer") != null) {
            StartupTimings.Registry.points.remove("sendRegistrationIdToServer");
        }
    }
}

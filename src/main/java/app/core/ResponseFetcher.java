package app.core;

import android.app.Activity;
import android.os.Build;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Collects what a feedback report carries besides the form: the device and app details, the
 * user's ids and this process's recent log. Runs on its own thread; the callback then runs on the
 * UI thread. A part that cannot be read is left out.
 */
final class ResponseFetcher implements Runnable {
    private ResponseHolder holder;
    private Runnable callback;
    private Activity activity;

    ResponseFetcher(ResponseHolder holder, Runnable callback, Activity activity) {
        this.holder = holder;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            JSONObject device = new JSONObject();
            device.put("manufacturer", Build.MANUFACTURER);
            device.put("model", Build.MODEL);
            device.put("os", FeatureFlags.getPlatformName());
            device.put("osversion", Build.VERSION.RELEASE);
            device.put("sdk", Build.VERSION.SDK_INT);
            device.put("app_name", FeatureFlags.getAppName());
            device.put("app_version", FeatureFlags.getAppVersionName());
            device.put("app_version_code", FeatureFlags.getAppVersionCode());
            holder.device = device;
        } catch (Exception e) {
            Logger2.warn("Feedback", "Device details failed: " + e);
        }
        try {
            JSONObject user = new JSONObject();
            user.put("uuid", FeatureFlags.getUuid(activity));
            user.put("installId", FeatureFlags.getInstallId());
            user.put("loginMethod", FeatureFlags.getLoginMethod());
            holder.user = user;
        } catch (Exception e) {
            Logger2.warn("Feedback", "User details failed: " + e);
        }
        StringBuilder logs = new StringBuilder();
        try {
            // logcat -d prints the buffered log of this app's process and exits.
            Process process = Runtime.getRuntime().exec(new String[] {"logcat", "-d", "-v", "time"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                logs.append(line).append('\n');
            }
            reader.close();
        } catch (Exception e) {
            Logger2.warn("Feedback", "Reading the log failed: " + e);
        }
        holder.logs = logs.toString();
        activity.runOnUiThread(callback);
    }
}

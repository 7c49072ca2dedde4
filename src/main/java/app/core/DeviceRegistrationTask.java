/*
 * Runnable that posts the device id, registration id and platform and app details to a
 * registration endpoint. Only when the response code is 200 does it store the registration id
 * through FeatureFlags.setUserAuthenticationGcm.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;

public final class DeviceRegistrationTask implements Runnable {
    private String deviceId;
    private String registrationId;
    private Context context;

    public DeviceRegistrationTask(String str, String str2, Context context) {
        this.deviceId = str;
        this.registrationId = str2;
        this.context = context;
    }

    @Override
    public final void run() {
        boolean registered = false;
        // The scheme depends on the SDK level: https on API 21 and above, http below.
        String url = (Build.VERSION.SDK_INT >= 21 ? "https:" : "http:") + "//directory.example/api/device/register";
        ContentValues contentValues = new ContentValues(10);
        contentValues.put("device_id", this.deviceId);
        contentValues.put("registration_id", this.registrationId);
        contentValues.put("os", FeatureFlags.getPlatformName());
        contentValues.put("os_version", Integer.toString(Build.VERSION.SDK_INT));
        contentValues.put("app_name", FeatureFlags.getAppName());
        contentValues.put("app_version", FeatureFlags.getAppVersionName());
        if (HttpRequest2.post(url, contentValues, false).responseCode == 200) {
            registered = true;
        }
        // Any status other than 200 leaves the stored registration untouched.
        if (registered) {
            FeatureFlags.setUserAuthenticationGcm(this.context, this.registrationId);
        }
    }
}

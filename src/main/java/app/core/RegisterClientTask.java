/*
 * Background job that posts a device's old and new UUIDs to the client server's
 * /clientlocation/register endpoint. It also sends device, OS, app, client-library and locale
 * details, read mostly from the AppSession singleton. When the request returns HTTP 200, it has
 * the session clear the old UUID; any other status leaves it in place.
 */
package app.core;

import android.content.ContentValues;
import android.os.Build;

import java.util.Locale;

final class RegisterClientTask implements Runnable {
    private String deviceUuid;
    private String newUuid;

    RegisterClientTask(String deviceUuid, String newUuid) {
        this.deviceUuid = deviceUuid;
        this.newUuid = newUuid;
    }

    @Override
    public final void run() {
        String url = AppSession.getClientUrl() + "/clientlocation/register";
        AppSession connectionManager = AppSession.getInstance();
        ContentValues params = new ContentValues(10);
        params.put("deviceUuid", this.deviceUuid);
        params.put("newUuid", this.newUuid);
        params.put("advertiserId", AppSession.instance.advertisingId);
        // The QNX flag wins over the Amazon flag, and when neither is set the value is plain
        // android.
        params.put("os", connectionManager.isQnx? "android-bb" : connectionManager.isAmazon? "android-kindle" : "android");
        params.put("osVersion", Integer.toString(Build.VERSION.SDK_INT));
        params.put("appName", connectionManager.packageName);
        params.put("appVersion", connectionManager.versionCode);
        params.put("adclientVersion", Integer.toString(AppSession.getApiVersion()));
        params.put("languageCode", Locale.getDefault().getLanguage());
        params.put("languageCode", Locale.getDefault().getLanguage());
        boolean success = HttpRequest.requestStatusCode(url, params, 10) == 200;
        if (success) {
            connectionManager.clearOldUuid();
        }
    }
}

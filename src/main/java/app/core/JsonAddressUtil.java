package app.core;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes the installed locations to the ad client as a JSON array of
 * {"name": code, "label": display name}, one object per available location.
 */
public final class JsonAddressUtil {

    private JsonAddressUtil() {
    }

    public static String build(Context context, AppUpdateInfo[] locations) {
        JSONArray array = new JSONArray();
        if (locations != null) {
            for (AppUpdateInfo location : locations) {
                if (location == null || !location.available) {
                    continue;
                }
                try {
                    array.put(new JSONObject().put("name", location.name).put("label", location.label));
                } catch (JSONException e) {
                    Logger2.error("JsonAddressUtil", "Cannot describe " + location.name, e);
                }
            }
        }
        return array.toString();
    }
}

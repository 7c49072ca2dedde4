package app.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of one analytics event sent by AnalyticsClient: what was done with a listing (its
 * flags), by whom, when and in which location database.
 */
public final class AdEventJson extends JSONObject {

    public AdEventJson(int flags, String action, String uuid, String timeTag, String dbName) {
        try {
            put("flags", flags);
            put("action", action);
            put("uuid", uuid);
            put("timeTag", timeTag);
            put("dbName", dbName);
        } catch (JSONException ignored) {
        }
    }
}

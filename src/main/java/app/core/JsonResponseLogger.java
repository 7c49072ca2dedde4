/*
 * Volley JSON response listener bound to an AnalyticsClient; onResponse ignores the response body
 * entirely.
 */
package app.core;

import com.android.volley.Response;

import org.json.JSONObject;

final class JsonResponseLogger implements Response.Listener<JSONObject> {
    private AnalyticsClient owner;

    JsonResponseLogger(AnalyticsClient owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onResponse(JSONObject response) {
    }
}

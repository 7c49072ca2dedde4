package app.core;

import com.android.volley.Response;

import org.json.JSONArray;

/**
 * Volley success listener of the unregistered-views upload of the list screen; the answer is only
 * logged.
 */
final class UnregisteredViewsListener implements Response.Listener<JSONArray> {
    private final AnalyticsClient owner;

    UnregisteredViewsListener(AnalyticsClient owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONArray response) {
        Logger2.debug(owner.tag, "Unregistered views sent: " + response);
    }
}

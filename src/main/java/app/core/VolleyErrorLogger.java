package app.core;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Volley error listener that logs each failed request's message at error level under the owning
 * analytics client's tag. Nothing is retried or rethrown.
 */
public final class VolleyErrorLogger implements Response.ErrorListener {
    private AnalyticsClient owner;

    public VolleyErrorLogger(AnalyticsClient analyticsClient) {
        this.owner = analyticsClient;
    }

    public final void onErrorResponse(VolleyError volleyError) {
        Log.e(this.owner.tag, "onErrorResponse: " + volleyError.getMessage());
    }
}

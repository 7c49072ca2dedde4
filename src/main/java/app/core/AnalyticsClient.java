/*
 * Posts ad event JSON to the backend's analytics endpoint through a Volley request queue held by
 * RequestManager. The base URL is fixed when the client is constructed. Each sendAnalytics call
 * queues one POST, and its response and error are handed to logger callbacks that hold this
 * client.
 */
package app.core;

import android.app.Application;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

public final class AnalyticsClient {
    public Application application = null;
    String tag = "AppAnalytics";
    private String scheme = Build.VERSION.SDK_INT >= 21 ? "https:" : "http:";
    /**
     * On SDK 21 and newer the scheme is https: with port 8812, so baseUrl ends in :8812; older
     * devices get http: on port 8802.
     */
    private String port = (scheme == "https:") ? "8812" : "8802";
    public final String baseUrl = scheme + "//app-backend.example:" + port;
    public AnalyticsClient(Application application) {
      this.application = application;
    }

    public final void sendAnalytics(AdEventJson adEventJSON) {
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, baseUrl + "/api/android/analytics", adEventJSON, new JsonResponseLogger(this), new VolleyErrorLogger(this));
        RequestManager requestManager = RequestManager.getInstance(application);
        // The shared request queue is created on first use.
        if (requestManager.requestQueue == null) {
            requestManager.requestQueue = Volley.newRequestQueue(RequestManager.appContext.getApplicationContext());
        }
        requestManager.requestQueue.add(req);
    }
}

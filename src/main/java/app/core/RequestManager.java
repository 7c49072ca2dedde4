/*
 * Holds a single Volley request queue and image loader for the process, built on the first
 * getInstance call and kept in a static field.
 */
package app.core;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public final class RequestManager {
    private static RequestManager instance;

    public static Context appContext;
    public RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private RequestManager(Context context) {
        appContext = context;

        requestQueue = getRequestQueue();

        imageLoader = new ImageLoader(requestQueue, new LruImageCache(this));
    }

    /**
     * Synchronized so concurrent first calls build only one instance, and the context passed on
     * later calls is ignored because the stored one comes from the first call.
     */
    public synchronized static RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }

        return instance;
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The queue is built from the application context of the stored context.
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }

        return requestQueue;
    }
}

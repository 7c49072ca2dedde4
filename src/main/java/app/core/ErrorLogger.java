/*
 * Volley error listener that writes each failed request's error text to the Android log under the
 * VOLLEY tag; it is built with a PopupHolder.
 */
package app.core;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class ErrorLogger implements Response.ErrorListener {
    private PopupHolder callback;

    ErrorLogger(PopupHolder popupHolder) {
        callback = popupHolder;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        Log.e("VOLLEY", volleyError.toString());
    }
}

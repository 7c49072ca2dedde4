/*
 * Volley response listener that shows each response string as a long toast over the settings
 * activity.
 */
package app.core;

import android.widget.Toast;

import com.android.volley.Response;

final class ToastListener implements Response.Listener<String> {

    private SettingsActivity2 context;


    ToastListener(SettingsActivity2 a) {
        context = a;
    }

    @Override
    public final void onResponse(String response) {
        Toast.makeText(context, response, Toast.LENGTH_LONG).show();
    }
}

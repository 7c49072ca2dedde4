/*
 * Creates a WebView, applies the cache setup from FCMBroadcastReceiver, and loads the given HTML
 * with JavaScript turned off and an empty base URL. Null or empty HTML leaves the view unloaded.
 */
package app.core;

import android.content.Context;
import android.webkit.WebView;

import com.nortetec.elist.notifications.FCMBroadcastReceiver;

public final class WebViewLoader implements Runnable {
    private String html;
    private Context context;

    public WebViewLoader(Context c, String h) {
        context = c;
        html = h;
    }

    @Override
    public final void run() {
        // Any exception while creating, configuring or loading the view is swallowed, so run never
        // throws.
        try {
            WebView webView = new WebView(context);
            FCMBroadcastReceiver.configureWebViewCache(context, webView);
            if (html != null && html.length() > 0) {
                webView.getSettings().setJavaScriptEnabled(false);
                webView.loadDataWithBaseURL("", html, "text/html", null, null);
            }
        } catch (Exception e) {

        }
    }
}

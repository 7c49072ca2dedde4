/*
 * Intercepts every link navigation in the ad web view, calls the view's listener when one is set,
 * and passes the URL to the session's openUrl instead of loading it in the view.
 */
package app.core;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AdWebViewClient extends WebViewClient {
    private AidWebView html;
    private Context ctx;

    AdWebViewClient(AidWebView adWebView, Context context) {
        this.html = adWebView;
        this.ctx = context;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        if (this.html.listener != null) {
            this.html.listener.onUrlLoad();
        }
        AppSession.getInstance().openUrl(this.ctx, str);
        // Returning true stops the WebView from loading the URL itself.
        return true;
    }
}

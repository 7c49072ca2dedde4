/*
 * Holds a web view client, a URL and the web view together, in public mutable fields.
 */
package app.core;

import android.webkit.WebView;

import java.net.URL;

public final class PageLoadState {
    public SmartlistWebViewClient client;
    public URL url;
    public WebView view;

    public PageLoadState(SmartlistWebViewClient urlOpener, URL url, WebView webView) {
        this.client = urlOpener;
        this.url = url;
        this.view = webView;
    }
}

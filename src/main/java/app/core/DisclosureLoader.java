/*
 * Loads the text that AssetReader returns for documents/disclosure.html into the given web view
 * when run() is called.
 */
package app.core;

import android.app.Activity;
import android.webkit.WebView;

import com.nortetec.elist.main.MainActivity;

/**
 * Loads the disclosure document into a web view
 */
public final class DisclosureLoader
    implements Runnable
{
    private Activity activity;
    private WebView webView;

    public DisclosureLoader(MainActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override public final void run() {
        String html = AssetReader.read(activity, "documents/disclosure.html");
        // The MIME type names the UTF-8 charset, so the web view decodes the markup as UTF-8.
        webView.loadData(html, "text/html; charset=utf-8", "UTF-8");
    }
}

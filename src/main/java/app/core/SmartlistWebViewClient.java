package app.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;

/*
 * This is a webViewClient that loads links to whitelisted hosts inside the webView
 * and launches the system default app for all other links
 */
public final class SmartlistWebViewClient extends WebViewClient {
    LoadListener listener;
    public boolean forceExternal = false;

    public interface LoadListener {
        void onLoadStarted();
    }

    /**
     * Checks whether the provided URL is local to determine whether the embedded webview
     * should load the URL or whether a separate browser app needs to be launched for a
     * non-local URL
     *
     * @param webview The webview calling this method
     * @param url     The requested address
     * @return always true
     */
    public static boolean loadOrLaunch(WebView webview, String url) {
        // Always returns true, because launchOrLoad either loads the URL here or hands it to
        // another app.
        return launchOrLoad(webview, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response = super.shouldInterceptRequest(view, url);
        return response;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The listener hears of every navigation before any decision, including links that end up
        // opening elsewhere.
        if (listener != null) {
            listener.onLoadStarted();
        }
        // Unless forceExternal is set, any URL that java.net.URL accepts is cancelled here and
        // passed to LoadTask. The real load or launch happens later through PageLoadState.
        if (!forceExternal) {
            URL testUrl;
            try {
                testUrl = new URL(url);
            } catch (MalformedURLException e) {
                return launchOrLoad(view, url);
            }
            PageLoadState state = new PageLoadState(this, testUrl, view);
            Context context = view.getContext();
            new LoadTask(context, testUrl, state).execute();

            return true;
        } else {
            return launchOrLoad(view, url);
        }
    }

    private static boolean launchOrLoad(WebView webview, String url) {
        //If the host is whitelisted, load it inside the webview.
        //Else, launch an external webbrowser.
        //Note: Only the last two labels of the host are compared.
        Context context = webview.getContext();
        String host = url;
        try {
            Uri uri = Uri.parse(url);
            // Only the last two host labels are compared, so "news.siteone.example" matches
            // "siteone.example". A null or one-label host throws, and host stays the full URL,
            // which matches no entry.
            String[] hostParts = uri.getHost().split("\\.");
            int numParts = hostParts.length;
            host = hostParts[numParts - 2] + '.' + hostParts[numParts - 1];
            host = host.toLowerCase();
        } catch (Exception e) {
        }
        if (host.equals("siteone.example")
                || host.equals("sitetwo.example")
                || host.equals("sitethree.example")
                || host.equals("sitefour.example")) {
            webview.loadUrl(url);
            return true;
        }

        // Hosts not on the list, and URLs that fail parsing, go to an ACTION_VIEW intent.
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            context.startActivity(launch);
        } catch (Exception e) {
            Toast.makeText(context, "Action not supported!", Toast.LENGTH_SHORT).show();
            Logger2.warn("SLWebviewClient", "Failed to launch: " + url + " | Got " + e.toString());
        }
        return true;
    }
}

/*
 * WebView client that decides, per navigation, whether a link loads inside the WebView or goes to
 * another app. It reduces the URL host to its last two labels and keeps a fixed set of domains in
 * place. Any other link gets an ACTION_VIEW intent, or a toast when no app can handle it.
 */
package app.core;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.nortetec.adclient.WebviewActivity;

public final class ExternalLinkClient extends WebViewClient {
    private WebviewActivity activity;
    public ExternalLinkClient(WebviewActivity activity) {
        this.activity = activity;
    }
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        String domain = url;
        try {
            String[] split = Uri.parse(url).getHost().split("\\.");
            domain = split[split.length - 2] + "." + split[split.length - 1];
            domain = domain.toLowerCase();
        } catch (Exception e) {
            // keep the full URL when the host can't be split
        }
        // own domains stay in the WebView, everything else opens externally
        if (domain.equals("product-site.example") || domain.equals("vendor-home.example") || domain.equals("ad-partner.example") || domain.equals("app-portal.example")) {
            // Returning false lets the WebView load the URL itself.
            return false;
        } else {
            Intent viewIntent = new Intent("android.intent.action.VIEW");
            viewIntent.setData(Uri.parse(url));
            // resolveActivity returns null when no installed activity handles the URI, and
            // starting the intent in that case would throw ActivityNotFoundException.
            if (viewIntent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(viewIntent);
            } else {
                Toast.makeText(activity, activity.getString(R.string.no_app_for_link), 0).show();
            }
            // True stops the WebView from loading the URL, whether or not an external app was
            // launched.
            return true;
        }
    }
}

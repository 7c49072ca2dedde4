/*
 * Routes taps on links inside an ad banner's WebView. Each tap is first logged as an event and
 * recorded as a click for the listing stored in the view's tag. The URL is then sent one of three
 * ways: store links open in a store app or its web page, a fixed set of hosts open inside the
 * app's session, and anything else goes to an external viewer, with an in-app fallback.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nortetec.elist.R;

final class AdBannerWebClient extends WebViewClient {
    private FadingView owner;

    AdBannerWebClient(FadingView view) {
        this.owner = view;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The listing comes from the WebView's tag under reference_key, so the tag must be set
        // before the banner loads.
        FadingView.getEventTracker(this.owner).track((AdListing) view.getTag(R.id.reference_key), 2);
        owner.getContext().getApplicationContext();
        BannerAdLoader.recordClick((AdListing) view.getTag(R.id.reference_key), AbstractBannerController.CLICK);

        // Reduce the host to its last two labels; on failure the full url is compared
        String newUrl = url;
        try {
            String[] tlds = Uri.parse(url).getHost().split("\\.");
            newUrl = tlds[tlds.length - 2] + "." + tlds[tlds.length - 1];
            newUrl = newUrl.toLowerCase();
        } catch (Exception exception) {
        }
        if (url.startsWith("market:")) {
            PackageManager pm = owner.getContext().getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (intent.resolveActivity(pm) == null) {
                url = url.replace("market://", "https://play.google.com/store/apps/");
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            try {
                owner.getContext().startActivity(intent);
                return true;
            } catch (ActivityNotFoundException noActivityFound) {
                Logger2.error("AdClientBanner", "Failed to launch: " + url + " | Got " + noActivityFound.toString());
                // Returning false lets the WebView load the URL itself.
                return false;
            }
        } else if (newUrl.equals("directory-local.example") || newUrl.equals("publisher.example") || newUrl.equals("banner-ads.example") || newUrl.equals("directory.example")) {
            AppSession.getInstance().openUrl(owner.getContext(), url);
            return true;
        } else {
            // Returning true at each branch stops the WebView from loading the URL.
            Intent msgIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            msgIntent.putExtra("ID", 0);
            msgIntent.putExtra("ADAPTER_TYPE", 3);
            if (msgIntent.resolveActivity(owner.getContext().getPackageManager()) != null) {
                owner.getContext().startActivity(msgIntent);
                return true;
            } else {
                // Everything after the first "=" is kept. With no "=", indexOf gives -1 and the
                // whole URL is kept.
                String urlParams = url.substring(url.indexOf("=") + 1);
                AppSession.getInstance().openUrl(owner.getContext(), "adclient://=" + urlParams);
                return true;
            }
        }
    }
}

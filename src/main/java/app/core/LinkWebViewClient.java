/*
 * Intercepts link clicks in a banner WebView. Each click is tracked and recorded for the ad stored
 * in the view's tag before the URL is routed by its prefix. Store links open in a store app, or in
 * their https web form when no app resolves them. Links to the listed hosts go to the session's
 * openUrl, and any other link is tried as an ACTION_VIEW intent.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class LinkWebViewClient extends WebViewClient {

    private Callbacks owner;

    LinkWebViewClient(Callbacks owner) {
        this.owner = owner;
    }

    /**
     * Every click is reported to the tracker and the analytics before any launch is tried, even
     * if the launch then fails. Returns true only when an activity was started or openUrl was
     * called.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean handled = false;

        AppSession appSession = AppSession.getInstance();
        final AdListing ad = (AdListing)view.getTag(R.id.reference_key);

        appSession.getHtmlBannerController().getTracker().track(ad, 2);
        appSession.getHtmlBannerController();
        owner.activity.getApplicationContext();
        AbstractBannerController.recordClick(ad, AbstractBannerController.CLICK);

        if (url.startsWith("market:")) {
            PackageManager packageManager = owner.activity.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // resolveActivity returns null when no installed app handles market: links. In that
            // case the scheme prefix is swapped for the store's https path and the web intent is
            // used instead.
            if (intent.resolveActivity(packageManager) == null) {
                url = url.replace("market://", "https://play.google.com/store/apps/");
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }

            String logTag = owner.logTag;
            try {
                owner.activity.startActivity(intent);
                handled = true;
            } catch (ActivityNotFoundException ex) {
                Logger2.warn(owner.logTag, "Failed to launch: " + url + " | Got " + ex.toString());
            }
        } else if (url.startsWith("http://local.example") || url.startsWith("https://local.example") ||
                   url.startsWith("http://vendor.example") || url.startsWith("https://vendor.example")) {
            appSession.openUrl(owner.activity, url);
            handled = true;
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                owner.activity.startActivity(intent);
                handled = true;
            } catch (ActivityNotFoundException ex) {
                Logger2.warn("Popup Window", "Failed to launch: " + url + " | Got " + ex.toString());
            }
        }

        // Called after successful and failed launches alike, so the owner hears about every click.
        owner.onLinkHandled();

        return handled;
    }
}

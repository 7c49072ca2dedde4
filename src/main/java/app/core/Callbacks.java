package app.core;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * The html popup ad: shows an ad of the html banner controller in a PopupWindow over the screen.
 * A link tapped in it goes through LinkWebViewClient, which closes the popup. The callback hears
 * when the popup is shown (onStart) and when it is gone (onComplete).
 */
public final class Callbacks {
    /** Told when the popup is shown and when it is gone. */
    public interface Callback {
        default void onStart() {
        }

        default void onComplete() {
        }
    }

    final Context context;
    final Activity activity;
    final String logTag = "Popup Window";
    final boolean forceDismiss;
    private final Callback callback;
    /** The listing id of the ad shown, -1 before one. */
    int placement = -1;
    String tag;
    PopupWindow popup;
    /** The same window as popup, as the dismiss timer (DismissDialogTask) names it. */
    PopupWindow dialog;
    /** Whether the dismiss timer closes the popup: a popup that was forced closes by itself. */
    boolean finishRequested;
    PopupWindow.OnDismissListener dismissListener;
    boolean cached;
    boolean dismissed;
    /** The ad unit asked for; pickAd takes any popup ad. */
    int adUnit = -1;
    private View anchor;

    public Callbacks(Context context, boolean forceDismiss, Callback callback) {
        this.context = context;
        this.activity = context instanceof Activity ? (Activity) context : null;
        this.forceDismiss = forceDismiss;
        this.callback = callback;
        this.finishRequested = forceDismiss;
    }

    /**
     * Shows the next popup ad in turn other than the one last shown; its listing id, or -1 when
     * there is none to show.
     */
    public final int pickAd(View anchor, int lastId, int adUnit) {
        HtmlBannerController controller = AppSession.getInstance().getHtmlBannerController();
        ArrayList<Integer> shown = new ArrayList<>();
        shown.add(lastId);
        AdListing ad = controller.loadAd(context, null, false, false, 1, shown);
        if (ad == null) {
            return -1;
        }
        return load(anchor, ad.id, false) ? ad.id : -1;
    }

    /**
     * Shows the popup ad of this listing over the anchor's window; false when its image is missing.
     */
    public final boolean load(View anchor, int listingId, boolean cached) {
        HtmlBannerController controller = AppSession.getInstance().getHtmlBannerController();
        int index = controller.indexOfId(listingId);
        if (index < 0 || activity == null) {
            return false;
        }
        AdListing ad = controller.getItem(index);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        String size = String.format(java.util.Locale.US, "%04d_%04d",
                (int) (metrics.widthPixels / metrics.density), (int) (metrics.heightPixels / metrics.density));
        String html = controller.getAdHtml(ad, size);
        if (html == null) {
            return false;
        }
        WebView webView = new WebView(activity);
        webView.setTag(R.id.reference_key, ad);
        webView.setWebViewClient(new LinkWebViewClient(this));
        webView.loadDataWithBaseURL("", html, "text/html", "utf-8", null);
        dismiss();
        popup = new PopupWindow(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        dismissListener = new PopupDismissListener(this);
        popup.setOnDismissListener(dismissListener);
        dialog = popup;
        controller.setCallbacks(this);
        this.anchor = anchor;
        this.placement = listingId;
        this.cached = cached;
        this.dismissed = false;
        show();
        return true;
    }

    /** Shows the popup again when it has been closed. */
    public final void show() {
        if (popup != null && anchor != null && !popup.isShowing()) {
            popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
            dismissed = false;
            if (callback != null) callback.onStart();
        }
    }

    public final void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /** The popup is gone (PopupDismissListener, through the controller). */
    public final void onDismissed() {
        dismissed = true;
        if (callback != null) callback.onComplete();
    }

    /** A link of the ad was opened: the popup closes. */
    final void onLinkHandled() {
        dismiss();
    }
}

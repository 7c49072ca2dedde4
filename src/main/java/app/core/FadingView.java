package app.core;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Shows banner ads, one at a time, in two WebViews: the next ad is loaded in the hidden one, which
 * then fades in over the other. The size asked of the controller is the one computeSize gives
 * for the slot.
 */
public final class FadingView extends FrameLayout {
    public BannerAdLoader bannerController;
    int shownId = -1;
    private final boolean wrapContent;
    private final WebView[] pages = new WebView[2];
    private int front = 0;

    public FadingView(Context context, int widthPx, int heightPx, int style) {
        super(context);
        this.wrapContent = widthPx < heightPx;
        for (int i = 0; i < 2; i++) {
            WebView page = new WebView(context);
            page.setWebViewClient(new AdBannerWebClient(this));
            page.setVerticalScrollBarEnabled(false);
            page.setHorizontalScrollBarEnabled(false);
            page.setBackgroundColor(0);
            page.setAlpha(i == front ? 1f : 0f);
            addView(page, new LayoutParams(widthPx, heightPx));
            pages[i] = page;
        }
        setOnFocusChangeListener(new FocusAlphaListener(this));
    }

    public static TrackerQueue getEventTracker(FadingView view) {
        return view.bannerController.getTracker();
    }

    /**
     * The banner size, as the image keys write it: 64 x 320 for a slot that wraps its width, 480 x 50
     * on a tablet, else the size the app names (banner_size_key).
     */
    public static String computeSize(Context context, boolean wrapContent, boolean tablet) {
        if (wrapContent) {
            return "0064_0320";
        }
        if (tablet) {
            return "0480_0050";
        }
        return context.getResources().getString(R.string.banner_size_key);
    }

    /**
     * Shows the ad at index, or with index -1 the next one in turn that is not among shownIds;
     * faded in when animate is set. Nothing changes when there is no ad or its image is missing.
     */
    public final void update(boolean animate, int index, ArrayList<Integer> shownIds) {
        // an empty controller still gets its loadAd, which reads the ads again after a banner update
        if (bannerController == null) {
            return;
        }
        AdListing ad = index >= 0 && index < bannerController.size() ? bannerController.getItem(index)
                : bannerController.loadAd(getContext(), null, false, false, 1, shownIds);
        if (ad == null) {
            return;
        }
        String html = bannerController.getAdHtml(ad, computeSize(getContext(), wrapContent,
                getResources().getBoolean(R.bool.is_tablet)));
        if (html == null) {
            return;
        }
        final WebView back = pages[1 - front];
        final WebView shown = pages[front];
        back.setTag(R.id.reference_key, ad);
        back.loadDataWithBaseURL("", html, "text/html", "utf-8", null);
        back.bringToFront();
        if (animate) {
            back.animate().alpha(1f).setDuration(500);
            shown.animate().alpha(0f).setDuration(500);
        } else {
            back.setAlpha(1f);
            shown.setAlpha(0f);
        }
        front = 1 - front;
        shownId = ad.id;
    }
}

package app.core;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;

/**
 * The web view of the location's HTML notice popup: static HTML on a transparent background, no
 * scripts.
 */
final class PopupWebView extends WebView {

    PopupWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(false);
        setBackgroundColor(Color.TRANSPARENT);
    }
}

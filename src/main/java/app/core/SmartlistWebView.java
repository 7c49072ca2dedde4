/*
 * WebView that on creation sets a cookie carrying the session's advertising id and installs its
 * own client. It also enables pinch zoom without on-screen controls. Every constructor runs the
 * same setup, so the listener setter can rely on the client existing.
 */
package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebView;

public class SmartlistWebView extends WebView {

    /**
     * Created in initWebView; setSmartlistWebviewListener stores the listener on it.
     */
    private SmartlistWebViewClient client = null;

    public SmartlistWebView(Context context) {
        super(context);
        initWebView();
    }

    public SmartlistWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public SmartlistWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView();
    }

    private void initWebView()
    {
        try
        {
            // Any failure here, such as the cookie manager not being ready, is swallowed, so the
            // view still finishes setup without the cookie.
            String advertisingId = AppSession.getInstance().advertisingId;
            String cookieValue = "aid=" + advertisingId + "; domain=listings.example";
            CookieManager.getInstance().setCookie("listings.example", cookieValue);
        }
        catch (Exception ex)
        {
            // no-op
        }

        client = new SmartlistWebViewClient();
        this.setWebViewClient(client);
        this.getSettings().setBuiltInZoomControls(true);
        // Zoom works by gesture while the built-in zoom buttons stay hidden.
        this.getSettings().setDisplayZoomControls(false);
        this.getSettings().setSupportZoom(true);
    }

    public void setSmartlistWebviewListener(SmartlistWebViewClient.LoadListener smartlistWebviewListener)
    {
        // Replaces any earlier listener; only one is held at a time.
        client.listener = smartlistWebviewListener;
    }
}

/*
 * A WebView that, whichever constructor creates it, sets a cookie carrying the session's
 * advertising id for one fixed domain and installs an AdWebViewClient bound to this view. The
 * listener set through setOnUrlLoadListener is kept in a package-visible field.
 */
package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebView;

public class AidWebView extends WebView {
    public interface OnUrlLoadListener {
        void onUrlLoad();
    }

    OnUrlLoadListener listener;

    public AidWebView(Context context) {
        super(context);
        setAidCookie(context);
    }

    public AidWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setAidCookie(context);
    }

    public AidWebView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        setAidCookie(context);
    }
    private void setAidCookie(Context context) {
        // Any exception while setting the cookie is swallowed, so the web view client below is
        // still installed.
        try {
            CookieManager.getInstance().setCookie("webapp.example", "aid=" + AppSession.getInstance().advertisingId + "; domain=webapp.example");
        } catch (Exception e) {
        }
        setWebViewClient(new AdWebViewClient(this, context));
    }
    public void setOnUrlLoadListener(OnUrlLoadListener listener) {
        this.listener = listener;
    }
}

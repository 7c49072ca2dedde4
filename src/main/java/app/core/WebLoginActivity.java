/*
 * Shows a web service's login or logout page in a WebView, chosen by the int extra "ACTION": 1
 * loads the login page, 0 the logout page, and any other value loads nothing. The inner client
 * watches navigation: a success URL confirms the login and closes the screen, and during a logout
 * a redirect to the login page clears the stored login and install id and closes it. Back steps
 * through the WebView history before leaving.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

public class WebLoginActivity extends BaseActivity2 {
    WebView webView;
    /**
     * Stays -1 when the intent has no extras.
     */
    private int action = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_web_login);
        // The AppCompat base supplies the action bar.
        ActionBar streams = getSupportActionBar();
        if (Build.VERSION.SDK_INT >= 11) {
            streams.setDisplayHomeAsUpEnabled(true);
        }
        this.webView = (WebView) findViewById(R.id.webView);
        if (this.getIntent() != null && this.getIntent().getExtras() != null) {
            this.action = this.getIntent().getExtras().getInt("ACTION", -1);
        }

        if (this.action == 1) {
            this.webView.loadUrl("https://api.vendor.example:8803/registration/vendorlogin/");
        } else if (this.action == 0) {
            this.webView.loadUrl("https://api.vendor.example:8803/logout");
        }

        this.webView.setWebViewClient(new WebLoginActivity.LoginWebViewClient());

        FeatureFlags.sendScreenView(this, "Vendor Login");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button goes through the same history-first back handling, and the result still
        // comes from super.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }

        boolean handled = super.onOptionsItemSelected(item);
        return handled;
    }

    @Override
    public void onBackPressed() {
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }

    }

    final class LoginWebViewClient extends WebViewClient {
        private WebLoginActivity activity;

        private LoginWebViewClient() {
            this.activity = WebLoginActivity.this;
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            Context ctx;
            int action = ((WebLoginActivity) view.getContext()).action;

            // The success check comes first, so it applies in both login and logout modes.
            if (url.contains("vendor.example:8803/success")) {
                ctx = view.getContext();
                Toast success = Toast.makeText(ctx, this.activity.getString(R.string.login_confirm_success), Toast.LENGTH_SHORT);
                success.show();
                // Records the confirmed login against the current install id; the logout branch
                // below resets both.
                FeatureFlags.setLoginConfirmed(view.getContext(), FeatureFlags.getInstallId(), 1);
                this.activity.finish();
            } else if (((WebLoginActivity) view.getContext()).action == 0 && url.contains("https://api.vendor.example:8803/registration/vendorlogin")) {
                FeatureFlags.setLoginConfirmed(view.getContext(), "", -1);
                FeatureFlags.setInstallId("");
                ctx = view.getContext();
                Toast logout = Toast.makeText(ctx, this.activity.getString(R.string.logout), Toast.LENGTH_SHORT);
                logout.show();
                this.activity.finish();
            } else if (url.contains("vendor.example:8803")) {
                this.activity.webView.loadUrl(url);
            }

            // Returning true stops the WebView from loading any URL itself, so URLs off the host
            // are not opened at all.
            return true;
        }
    }
}

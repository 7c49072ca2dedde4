/*
 * Shows one notification taken from the intent extras, as HTML in a web view or as plain text,
 * with its title and info line in the toolbar and a share action. When launched with the deleted
 * flag, it records the dismissal and finishes without showing anything. Opening, dismissal and web
 * page loads are reported under the notification id to Google Analytics and to the tracking
 * endpoint. onPause and onBackPressed share an opened extra on the intent.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.nortetec.elist.main.MainActivity;

public class NotificationActivity extends BaseActivity2 implements SmartlistWebViewClient.LoadListener, View.OnClickListener {
    /**
     * id of the share menu item
     */
    private static final int MENU_ITEM_SHARE_ID = 1;
    /**
     * info line of the notification, shown as the action bar subtitle
     */
    private String info = "";
    /**
     * text id of notification
     */
    private String notificationId = "Unknown";
    /**
     * image for sharing notifications with others
     */
    private String shareImageUrl;
    /**
     * link on internet corresponding to this notification
     */
    private String shareLink;
    private int state = 1;
    /**
     * the title of the notification. Being displayed in the action bar
     */
    private String title = "";

    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = "Unknown";
        Bundle bundleExtra = getIntent().getExtras();
        // Dismissal path: it logs, sends the dismissed tracking event and stores a pipe-separated
        // preference value of current time, id, title and info, then finishes without inflating
        // the layout.
        if (bundleExtra != null && bundleExtra.getBoolean("deleted")) {
            this.notificationId = bundleExtra.getString("notificationId");
            String title2 = bundleExtra.getString("title");
            String infoText = bundleExtra.getString("info");
            FeatureFlags.sendEventFull(this, "Notification", "Dismissed", this.notificationId, 0, title2, null);
            AdMessageManager.sendTrackingEvent(this.notificationId, "dismissed");
            FeatureFlags.setStringPref(this, "NotificationIdToShow", "" + System.currentTimeMillis() + "|" + this.notificationId + "|" + title2 + "|" + infoText);
            finish();
            return;
        }
        setContentView(R.layout.activity_notification);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_notification);
        getDelegate().setSupportActionBar(toolbar);
        toolbar.setNavigationIcon((int) R.drawable.back_button);
        toolbar.setNavigationOnClickListener(new ToolbarBackListener(this));
        if (bundleExtra != null) {
            String payload = bundleExtra.getString("payload");
            TextView notificationText = (TextView) findViewById(R.id.notification_text);
            SmartlistWebView notificationWebView = (SmartlistWebView) findViewById(R.id.notification_webview);
            // A missing or empty payload leaves both views as laid out. A type extra of html
            // selects the web view, and anything else selects plain text.
            if (!(payload == null || payload.length() <= 0 || payload == null)) {
                if ("html".equals(bundleExtra.getString("type"))) {
                    notificationText.setVisibility(View.GONE);
                    notificationWebView.setVisibility(View.VISIBLE);
                    notificationWebView.loadDataWithBaseURL("", payload, "text/html", null, null);
                    notificationWebView.getSettings().setJavaScriptEnabled(true);
                    notificationWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    // Registers this activity so the web view's load callback reaches
                    // onLoadStarted.
                    notificationWebView.setSmartlistWebviewListener(this);
                } else {
                    notificationWebView.setVisibility(View.GONE);
                    notificationText.setVisibility(View.VISIBLE);
                    notificationText.setText(payload);
                }
            }
            // The Opened event below uses this local title, not the field. It is null when the
            // extra is missing, and Unknown when the intent has no extras at all.
            title = bundleExtra.getString("title");
            if (title != null && title.length() > 0) {
                getDelegate().getSupportActionBar().setTitle(title);
                this.title = title;
            }
            String info = bundleExtra.getString("info");
            if (info != null && info.length() > 0) {
                getDelegate().getSupportActionBar().setSubtitle(info);
                this.info = info;
            }
            this.notificationId = bundleExtra.getString("notificationId");
            this.shareImageUrl = bundleExtra.getString("shareImageUrl");
            this.shareLink = bundleExtra.getString("shareLink");
        }
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        FeatureFlags.sendScreenView(this, "Notification");
        FeatureFlags.sendEventFull(this, "Notification", "Opened", this.notificationId, 0, title, null);
        AdMessageManager.sendTrackingEvent(this.notificationId, "opened");
    }

    public void onBackPressed() {
        // The opened extra is true once the activity has been paused outside a configuration
        // change, or when the launching intent carried it. In that case back starts the main
        // activity and finishes this one.
        if (getIntent().getBooleanExtra("opened", false)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        super.onBackPressed();
    }

    protected void onPause() {
        // Configuration changes are skipped, so the flag marks only a real pause. The updated
        // extras are written back onto this activity's own intent.
        if (!isChangingConfigurations()) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                extras = new Bundle();
            }
            extras.putBoolean("opened", true);
            getIntent().replaceExtras(extras);
        }
        super.onPause();
    }

    @Override
    public final void onLoadStarted() {
        // Each page load that starts in the web view is reported as a clicked tracking event.
        AdMessageManager.sendTrackingEvent(this.notificationId, "clicked");
    }

    public void onClick(View view) {
        if (view.getId() == R.id.share_listing_fab) {
            shareContent();
        }
    }

    private void shareContent() {
        // The message is the formatted share text with the title, then the info line, then a link
        // block only when a share link exists. The task also receives the image URL, the link and
        // the id.
        new ShareImageTask(this, this.shareImageUrl, String.format(getString(R.string.share_notification_message), this.title) + "\n" + this.info + (TextUtils.isEmpty(this.shareLink) ? "" : "\n\nLink:\n" + this.shareLink), this.shareLink, this.notificationId).execute();
    }

    public boolean onCreateOptionsMenu(Menu optionsMenu) {
        // The share item, with id 1 as matched in onOptionsItemSelected, is added only on
        // non-tablet devices.
        if (!FeatureFlags.isTablet()) {
            getResources();
            optionsMenu.add(0, 1, 1, "Share with\u2026").setIcon(R.drawable.share_button);
        }
        return super.onCreateOptionsMenu(optionsMenu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ITEM_SHARE_ID:
                shareContent();
                return true;
            default:
                return false;
        }
    }
}

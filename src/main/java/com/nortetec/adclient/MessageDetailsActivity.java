/*
 * Shows one stored message and records what the user does with it. When the intent carries a true
 * "deleted" extra, it only reports a "dismissed" event and closes. Otherwise it loads the message
 * whose id is in the "ID" extra, reports "opened", updates the message's stamps, saves it, and
 * renders its body as HTML or plain text. The id is kept in adId, so the share click and the web
 * view's link callback both reload the same message from storage.
 */
package com.nortetec.adclient;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.nortetec.elist.R;

import app.core.AdConfig;
import app.core.AdMessageManager;
import app.core.AidWebView;
import app.core.AppSession;
import app.core.BaseActivity2;
import app.core.MessageAttachmentClickListener;
import app.core.ShareAdTask;

public class MessageDetailsActivity extends BaseActivity2 implements View.OnClickListener, AidWebView.OnUrlLoadListener {
    private String logTag = "MessageDetailsActivity";

    private long adId = -1L;

    /**
     * Returns true only when both the read and the write calendar permissions are granted; either
     * one missing gives false.
     */
    public static boolean hasCalendarPermissions(MessageDetailsActivity activity) {
        int rc = activity.checkCallingOrSelfPermission(Manifest.permission.READ_CALENDAR);
        int rc2 = activity.checkCallingOrSelfPermission(Manifest.permission.WRITE_CALENDAR);
        return rc == PackageManager.PERMISSION_GRANTED && rc2 == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every exit path calls super.onCreate exactly once before returning, because an activity
        // must not return from onCreate without it.
        Bundle b = getIntent().getExtras();
        if (b != null && b.getBoolean("deleted")) {
            // On this path no layout is set; the event is keyed by the int "notificationId" extra
            // turned into a string.
            AdMessageManager.sendTrackingEvent(String.valueOf(b.getInt("notificationId")), "dismissed");
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        if (b != null) {
            // A missing "ID" leaves the -1 default, and the adId > 0 check below then skips
            // loading, so the screen shows the empty layout.
            adId = b.getLong("ID", -1L);
        }

        setContentView(R.layout.activity_messagedetails);

        if (adId > 0) {
            AdConfig ad = AdMessageManager.loadMessage(adId);
            // A message deleted since it was listed has nothing to show.
            if (ad == null) {
                super.onCreate(savedInstanceState);
                finish();
                return;
            }

            // The "opened" event is keyed by the message's priority field as a string, not by
            // adId.
            AdMessageManager.sendTrackingEvent(String.valueOf(ad.priority), "opened");

            // A zero lastUpdate is stamped with the current time only once, while status grows on
            // every run of onCreate, including re-creation after a configuration change.
            if (ad.lastUpdate == 0) {
                ad.lastUpdate = System.currentTimeMillis();
            }
            ad.status++;

            AppSession session = AppSession.getInstance();
            // The session's database helper is created on demand so the save below always has a
            // database to write to.
            if (session.database == null) {
                session.database = session.new DatabaseHelper(session.context.getApplicationContext());
            }
            AdMessageManager.saveMessage(session.database.getWritableDatabase(), ad);

            // The url field selects the rendering: "cal" gives HTML plus an attachment button,
            // "html" gives HTML only, and any other value puts host into the text view.
            final boolean withAttachment = "cal".equals(ad.url);
            final boolean html = "html".equals(ad.url);

            if (withAttachment || html) {
                AidWebView webView = ((AidWebView) findViewById(R.id.messageHtmlContent));
                webView.setVisibility(View.VISIBLE);
                // The host field carries the message body; it is loaded as text/html with an empty
                // base URL and null encoding and history URL.
                webView.loadDataWithBaseURL("", ad.host, "text/html", null, null);
                webView.setOnUrlLoadListener(this);
                ((TextView) findViewById(R.id.textContent)).setVisibility(View.GONE);

                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                toolbar.setTitle(ad.name);

                // Before Lollipop the toolbar is also installed as the support action bar, and the
                // title is set through it.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                    getDelegate().setSupportActionBar(toolbar);
                    getDelegate().getSupportActionBar().setTitle(ad.name);
                }
                if (withAttachment) {
                        Button attachment = (Button) findViewById(R.id.attachment);
                        attachment.setText(R.string.messageAttachButton);
                        attachment.setOnClickListener(new MessageAttachmentClickListener(this, ad));
                }
            } else { // Any other type: display plain text
                ((TextView) findViewById(R.id.textContent)).setText(ad.host);
            }
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // This branch starts the app's own launch intent for its package; the attachment button
        // set up in onCreate uses MessageAttachmentClickListener instead.
        if (view.getId() == R.id.attachment) {
            Intent i = new Intent();

            Context context = getApplicationContext();
            String packageName = context.getPackageName();
            Intent iRestart = context.getPackageManager().getLaunchIntentForPackage(packageName);
            startActivity(iRestart);
        } else if (view.getId() == R.id.messageShareButton) {
            // The message is reloaded from adId rather than kept from onCreate.
            AdConfig ad = AdMessageManager.loadMessage(adId);
            ShareAdTask shareTask = new ShareAdTask(this, ad.title, ad.token, ad.description, ad.path, ad.priority);
            shareTask.execute();
        }
    }

    @Override
    public final void onUrlLoad() {
        // Called by the web view's listener registered in onCreate; the message is reloaded only
        // to key the "clicked" event by its priority.
        AdConfig ad = AdMessageManager.loadMessage(adId);
        AdMessageManager.sendTrackingEvent(String.valueOf(ad.priority), "clicked");
    }
}

/*
 * Opens the address from the "URL" extra in a full-screen WebView inside a FrameLayout, with
 * ExternalLinkClient handling page navigation.
 */
package com.nortetec.adclient;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.core.ExternalLinkClient;

public class WebviewActivity extends Activity {
    private String url;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        url = getIntent().getStringExtra("URL");

        FrameLayout widget = new FrameLayout(this);
        webView = new WebView(this);
        webView.setWebViewClient(new ExternalLinkClient(this));
        widget.addView(webView);
        setContentView(widget);

        webView.loadUrl(url);
    }
}

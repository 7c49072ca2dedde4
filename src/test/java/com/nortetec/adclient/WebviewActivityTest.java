package com.nortetec.adclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** M9/V7: a banner or listing link opens in the app's web screen; other hosts go outside it. */
@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {
    @Test
    public void opensTheLinkAndSendsForeignHostsOut() {
        Intent intent = new Intent().putExtra("URL", "https://listings.example/page?id=7");
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        ViewGroup widget = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        WebView webView = (WebView) widget.getChildAt(0);
        assertEquals("https://listings.example/page?id=7", shadowOf(webView).getLastLoadedUrl());

        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://m.app-portal.example/a"));
        // No app handles the foreign link here, so the app says so and keeps it out of the WebView.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.elsewhere.example/b"));
        assertEquals("No app can open this link.", ShadowToast.getTextOfLatestToast());
    }
}

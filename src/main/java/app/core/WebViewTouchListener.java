/*
 * Touch listener that replays horizontal drags onto a web view as synthetic events. The first move
 * of a drag is preceded by a synthetic down event, and an up event rearms that. This way each
 * gesture reaches the web view as a down followed by moves.
 */
package app.core;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

final class WebViewTouchListener implements View.OnTouchListener {
    private MagazinePagerAdapter.SectionFragment listener;
    private boolean needsDownEvent;
    private WebView webView;
    private float lastX, lastY;

    WebViewTouchListener(MagazinePagerAdapter.SectionFragment sectionFragment, WebView webView) {
        this.listener = sectionFragment;
        this.webView = webView;
        this.needsDownEvent = true;
        this.lastX = 0;
        this.lastY = 0;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                this.lastX = motionEvent.getX(0);
                this.lastY = motionEvent.getY(0);
                if (this.needsDownEvent) {
                    // The synthetic events keep the real x but use a y of 10 and zero timestamps.
                    this.webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, this.lastX, 10, 0));
                    this.needsDownEvent = false;
                }
                this.webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, this.lastX, 10, 0));
                break;
            case MotionEvent.ACTION_UP:
                this.needsDownEvent = true;
                break;
            case MotionEvent.ACTION_DOWN:
                break;
        }
        // Returning false leaves the event unconsumed, so the touched view still handles it.
        return false;
    }
}

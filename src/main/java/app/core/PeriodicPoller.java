/*
 * Reposts itself on a view's message queue to refresh a fading view while the host has window
 * focus and the fading view is shown. The constructor checks whether layout_width is wrap_content
 * and picks a size in dp: 320×50 by default, 64×320 when wrapping, or the value from
 * FadingView.computeSize when that succeeds. It then converts that size to pixels. schedule sets
 * the running flag and the interval, and starts the loop only if fadingView is already set.
 */
package app.core;

import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Iterator;

public final class PeriodicPoller implements Runnable {

    final BaseView view;
    public FadingView fadingView;
    int interval;
    boolean running;
    private boolean ready = false;
    public int position = -1;
    AttributeSet attributes = null;
    boolean wrapContent = false;
    int mode = 0;
    BoundedValue range;
    int widthPx;
    int heightPx;
    private ArrayList<BaseView> views = new ArrayList();
    
    PeriodicPoller(BaseView baseView,
                          AttributeSet attributeSet, int adMode) {
        view = baseView;
        wrapContent = false;
        if (attributeSet != null) {
            try {
                // -2 is WRAP_CONTENT
                wrapContent =
                   attributeSet.getAttributeIntValue(
                         "http://schemas.android.com/apk/res/android",
                         "layout_width",
                          -1) == -2;
            } catch (Exception e) {
            }
        }
        attributes = attributeSet;
        mode = adMode;
        ready = true;
        int wDp = 320;
        int hDp = 50;
        if (wrapContent) {
            wDp = 64;
            hDp = 320;
        }
        try {
            boolean tablet = view.getResources().getBoolean(
                        R.bool.is_tablet);
            String[] widthHeight = FadingView.computeSize(
                               view.getContext(),
                               wrapContent, tablet).split("_");
            // The result is split on "_", so "300_250" gives wDp 300 and hDp 250; any failure
            // keeps the defaults.
            wDp = Integer.parseInt(widthHeight[0]);
            hDp = Integer.parseInt(widthHeight[1]);
        } catch (Exception e) {
        }
        // Aspect ratio of width to height, for example 320/50 = 6.4.
        range = new BoundedValue((double) wDp / hDp);
        float density = view.getResources().getDisplayMetrics().density;
        // At a density of 2.0, 320×50 dp becomes 640×100 px.
        widthPx = Math.round(wDp * density);
        heightPx = Math.round(hDp * density);
        view.setWillNotDraw(false);
    }
    
    public final void schedule(boolean start, int interval) {
        running = start;
        this.interval = interval;
        // Clearing earlier posts first stops repeated schedule calls from queuing extra copies
        // that would shorten the interval.
        view.removeCallbacks(this);
        if (fadingView != null) {
            view.postDelayed(this, this.interval);
        }
    }
    
    public final ArrayList<Integer> getViewIds() {
        ArrayList<Integer> ids = new ArrayList();
        Iterator baseView = views.iterator();
        while (baseView.hasNext()) {
            ids.add(Integer.valueOf(((BaseView) baseView.next())
                            .getViewId()));
        }
        return ids;
    }
    
    @Override
    public final void run() {
        // Once running is cleared, returning without reposting ends the loop.
        if (!running) {
            return;
        }
        if ((view.hasWindowFocus())
              && (fadingView != null) && (fadingView.isShown())) {
            fadingView.update(true, -1, getViewIds());
        }
        // Reposts even when no update happened, so polling goes on while the view is unfocused or
        // the fading view is hidden.
        view.postDelayed(this, interval);
    }
}

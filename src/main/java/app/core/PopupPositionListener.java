/*
 * Runs once, after the tooltip popup is first laid out. It unregisters itself and attaches the
 * host's own layout listeners. If the tooltip has an icon, it moves the icon along one axis so it
 * lines up with the anchor's centre while staying inside the content's padded area. It then
 * requests a layout so the move takes effect. Nothing happens if there is no popup or the tooltip
 * is already dismissed.
 */
package app.core;

import android.content.res.Resources;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;

final class PopupPositionListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private Tooltip host;

    PopupPositionListener(Tooltip host) {
        this.host = host;
    }

    @Override
    public final void onGlobalLayout() {
        PopupWindow p = this.host.popupWindow;
        if (p != null && !this.host.dismissed) {
            View rootView = p.getContentView();
            if (Build.VERSION.SDK_INT >= 16) {
                // The listener removes itself first so this setup does not run again on later
                // layout passes; API 16 renamed the removal method.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

            p.getContentView().getViewTreeObserver().addOnGlobalLayoutListener(this.host.globalLayoutListener);
            p.getContentView().getViewTreeObserver().addOnGlobalLayoutListener(this.host.preDrawListener);
            if (this.host.hasIcon) {
                RectF tooltipAnchorBounds = TooltipUtils.getBounds((View) this.host.anchorView);
                RectF contentBounds = TooltipUtils.getBounds(this.host.container);
                float x;
                float y;
                // For arrow positions other than 1 and 3, y is computed and x stays at the icon's
                // left edge, shifted one pixel left for position 2 and right otherwise. Positions
                // 1 and 3 mirror this on the other axis, shifting up for position 3.
                if (this.host.arrowPosition != 1 && this.host.arrowPosition != 3) {
                    // The minimum offset is the top padding plus 2dp; for example, 8px padding at
                    // density 2 gives 12px.
                    y = this.host.container.getPaddingTop() + 2.0F * Resources.getSystem().getDisplayMetrics().density;
                    // center the icon on the anchor, but keep it inside the padded content
                    float top = contentBounds.height() / 2.0F - this.host.iconView.getHeight() / 2.0F - (contentBounds.centerY() - tooltipAnchorBounds.centerY());
                    // Example with content 100px tall, an icon 20px tall and a 12px minimum: with
                    // matching centres, top is 50-10-0=40 and 20+40+12=72 fits, so y is 40. With
                    // the anchor 40px lower, top is 80 and 112 overflows, so y is 100-20-12=68.
                    if (top > y) {
                        if ((float)this.host.iconView.getHeight() + top + y > contentBounds.height()) {
                            y = contentBounds.height() - (float)this.host.iconView.getHeight() - y;
                        } else {
                            y = top;
                        }
                    }

                    x = (float)this.host.iconView.getLeft() + (float)((this.host.arrowPosition == 2)? -1: 1);
                } else {
                    x = this.host.container.getPaddingLeft() + 2.0F * Resources.getSystem().getDisplayMetrics().density;
                    float left = contentBounds.width() / 2.0F - this.host.iconView.getWidth() / 2.0F - (contentBounds.centerX() - tooltipAnchorBounds.centerX());
                    if (left > x) {
                        if ((float)this.host.iconView.getWidth() + left + x > contentBounds.width()) {
                            x = contentBounds.width() - (float)this.host.iconView.getWidth() - x;
                        } else {
                            x = left;
                        }
                    }

                    y = (float)this.host.iconView.getTop() + (float)((this.host.arrowPosition == 3)? -1: 1);
                }

                ImageView v = this.host.iconView;
                int ix = (int)x;
                // Before API 11 there is no setX, so the offset is applied as a left margin
                // measured from the icon's current left edge.
                if (Build.VERSION.SDK_INT >= 11) {
                    v.setX(ix);
                } else {
                    ViewGroup.MarginLayoutParams lp = TooltipUtils.getMarginParams(v);
                    lp.leftMargin = ix - v.getLeft();
                    v.setLayoutParams(lp);
                }

                v = this.host.iconView;
                ix = (int)y;
                if (Build.VERSION.SDK_INT >= 11) {
                    v.setY(ix);
                } else {
                    ViewGroup.MarginLayoutParams lpx = TooltipUtils.getMarginParams(v);
                    lpx.topMargin = ix - v.getTop();
                    v.setLayoutParams(lpx);
                }
            }

            p.getContentView().requestLayout();
        }
    }
}

/*
 * Draws the backgrounds held by a BackgroundHost and chooses a mode on every draw. In alternate
 * mode only alternateBackground is drawn. Otherwise primaryBackground is drawn, with
 * overlayBackground on top when showOverlay is set. The outline follows the same choice but never
 * comes from the overlay. Alpha and color filter calls are ignored.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;

final class DualStateDrawable extends Drawable {
    final BackgroundHost state;

    public DualStateDrawable(BackgroundHost host) {
        state = host;
    }

    @Override
    public final void draw(Canvas canvas) {
        // Null backgrounds are skipped, so alternate mode without an alternate drawable draws
        // nothing.
        if (state.useAlternate) {
            if (state.alternateBackground != null) {
                state.alternateBackground.draw(canvas);
                return;
            }
        } else {
            if (state.primaryBackground != null) {
                state.primaryBackground.draw(canvas);
            }
            if (state.overlayBackground != null && state.showOverlay) {
                state.overlayBackground.draw(canvas);
            }
        }
    }

    @Override
    public final void setAlpha(int i) {
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public final int getOpacity() {
        return 0;
    }

    @Override
    public final void getOutline(Outline outline) {
        if (state.useAlternate) {
            if (state.alternateBackground != null) {
                state.alternateBackground.getOutline(outline);
                return;
            }
        } else if (state.primaryBackground != null) {
            state.primaryBackground.getOutline(outline);
        }
    }
}

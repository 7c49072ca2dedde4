package app.core;

import android.view.Gravity;
import android.view.View;

final class PopupShowRunnable implements Runnable {
    final AnchoredPopup popup;

    PopupShowRunnable(AnchoredPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void run() {
        // Show the popup across the top of the window.
        popup.popupWindow.showAtLocation(popup.contentView, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        popup.endFadeAnimation();
        // Fade in only when the decor view is present and already laid out.
        boolean usesAnimations = popup.decorInstalled &&
            popup.decorView != null && AnimationCompat.isLaidOut(popup.decorView);
        if (usesAnimations) {
            // Starting at alpha 0 makes the animation run from fully transparent to fully opaque.
            popup.contentView.setAlpha(0f);
            PropertyAnimator animator = AnimationCompat.animate(popup.contentView);
            View view = animator.viewRef.get();
            // The animator holds the view only weakly, so animate only if the view is still there.
            if (view != null) {
                view.animate().alpha(1f);
            }
            // Kept on the popup so the fade can be ended later.
            popup.fadeAnimator = animator;
            popup.fadeAnimator.setListener(new ShowViewCallback(this));
        } else {
            // No animation: show the view at full opacity.
            popup.contentView.setAlpha(1f);
            popup.contentView.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Show-animation callback for a popup: it makes the content view visible when the animation starts
 * and, when it ends, sets full opacity.
 */
package app.core;

import android.view.View;

final class ShowViewCallback extends ShowCallbackBase {
    final PopupShowRunnable host;
    ShowViewCallback(PopupShowRunnable host) {
        this.host=host;
    }

    @Override 
    public final void onShowStart(View view) {
        host.popup.contentView.setVisibility(View.VISIBLE);
    }
    
    @Override 
    public final void onShowEnd(View view) {
        host.popup.contentView.setAlpha(1);
        // The listener is detached before the animator reference is cleared, so this callback gets
        // no further events from it.
        host.popup.animator.setListener((AnimatorCallback)null);
        host.popup.animator=null;
    }
}

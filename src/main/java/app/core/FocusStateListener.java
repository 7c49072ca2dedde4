/*
 * Follows focus across a DetailsFragment's window. Focus landing inside detailView sets
 * bottomSheet to state 3. Focus anywhere else sets state 4, and if focus has just left detailView
 * it is moved to viewPager.
 */
package app.core;

import android.view.View;
import android.view.ViewTreeObserver;

final class FocusStateListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    private DetailsFragment host;
    FocusStateListener(final DetailsFragment host) {
        this.host = host;
    }

    @Override
    public final void onGlobalFocusChanged(final View view, final View view2) {
        if (ViewUtils.FocusUtils.isDescendantOf(view2, host.detailView)) {
            // The state is set only when it differs, which avoids repeated setState calls on every
            // focus move.
            if (host.bottomSheet.getState() != 3) {
                host.bottomSheet.setState(3);
            }
        }
        else {
            if (host.bottomSheet.getState() != 4) {
                host.bottomSheet.setState(4);
            }
            if (ViewUtils.FocusUtils.isDescendantOf(view, host.detailView)) {
                host.viewPager.requestFocus();
            }
        }
    }
}

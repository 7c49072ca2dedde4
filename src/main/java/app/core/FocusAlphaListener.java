/*
 * Dims the target FadingView to half opacity while the watched view holds focus, and restores full
 * opacity when focus leaves.
 */
package app.core;

import android.view.View;

final class FocusAlphaListener implements View.OnFocusChangeListener {
    private FadingView target;

    FocusAlphaListener(final FadingView target) {
        this.target = target;
    }

    @Override
    public final void onFocusChange(final View view, final boolean b) {
        this.target.setAlpha(b ? 0.5f : 1.0f);
    }
}

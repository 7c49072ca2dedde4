/*
 * Click listener that closes the given GoogleSignInActivity by calling finish on it when the view
 * is tapped.
 */
package app.core;

import android.view.View;

final class ScreenFinishListener implements View.OnClickListener {
    private GoogleSignInActivity activity;
    ScreenFinishListener(GoogleSignInActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}

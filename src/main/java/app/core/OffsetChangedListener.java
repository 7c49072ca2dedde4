package app.core;

import android.view.MenuItem;
import android.view.View;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Feedback form counterpart of FabMenuOffsetListener: the toolbar's send item shows when the send
 * button is hidden or the bar is fully collapsed.
 */
final class OffsetChangedListener implements AppBarLayout.OnOffsetChangedListener {
    private FeedbackActivity owner;
    private FloatingActionButton button;

    OffsetChangedListener(FeedbackActivity activity, FloatingActionButton fab) {
        this.owner = activity;
        this.button = fab;
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (owner.menu != null) {
            MenuItem send = owner.menu.findItem(R.id.send_feedback);
            if (send != null) {
                send.setVisible(button.getVisibility() != View.VISIBLE || (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0));
            }
        }
    }
}

/*
 * Reacts to the owner bar's view animation: a cancelled animation leaves the bar invisible (4 is
 * View.INVISIBLE), and a finished one opens the popup menu if the owner is marked expanded.
 */
package app.core;

import androidx.core.view.ViewPropertyAnimatorListener;

import android.view.View;

final class OwnerAnimatorListener implements ViewPropertyAnimatorListener {
    private ActionBarLayout owner;

    OwnerAnimatorListener(ActionBarLayout owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationStart(View view) {
    }

    @Override
    public final void onAnimationCancel(View view) {
        this.owner.setVisibility(4);
    }

    @Override
    public final void onAnimationEnd(View view) {
        // Clearing the flag first means the popup opens once per expansion.
        if (this.owner.expanded) {
            this.owner.expanded = false;
            this.owner.showPopupMenu();
        }
    }
}

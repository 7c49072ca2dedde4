/*
 * Click listener that runs the owner ExpandableView's action, read at each click, and does nothing
 * while that action is null.
 */
package app.core;

import android.view.View;

final class ClickHandler implements View.OnClickListener {
    private ExpandableView owner;

    ClickHandler(ExpandableView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        if (this.owner.action != null) {
            this.owner.action.run();
        }
    }
}

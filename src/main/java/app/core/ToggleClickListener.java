package app.core;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
    private ListFragment owner;

    ToggleClickListener(ListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // Does nothing until the owner has a quick bar. Clicks always expand it.
        if(this.owner.quickBar != null)
            this.owner.quickBar.animateExpansion(true);
    }
}

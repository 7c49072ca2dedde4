package app.core;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
    private ListFragment owner;

    ToggleClickListener(ListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // Does nothing until the owner has a toggle handler. Clicks always pass true.
        if(this.owner.toggleHandler != null)
            this.owner.toggleHandler.apply(true);
    }
}

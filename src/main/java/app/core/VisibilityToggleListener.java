/*
 * Shows or hides the target settings screen's caller id layout to match the switch state.
 */
package app.core;

import android.view.View;
import android.widget.CompoundButton;

final class VisibilityToggleListener implements CompoundButton.OnCheckedChangeListener {
    private SettingsActivity2 target;

    VisibilityToggleListener(SettingsActivity2 settingsActivity) {
        target = settingsActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // GONE removes the layout from the layout pass entirely, unlike INVISIBLE, so the space it
        // used collapses while it is off.
        int visibility = isChecked ? View.VISIBLE : View.GONE;
        this.target.callerIdLayout.setVisibility(visibility);
    }
}

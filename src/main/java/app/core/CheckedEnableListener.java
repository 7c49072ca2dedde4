/*
 * Keeps the settings screen's callerIdKeepCheck enabled only while the watched compound button is
 * checked, and disabled whenever it is unchecked.
 */
package app.core;

import android.widget.CompoundButton;

final class CheckedEnableListener implements CompoundButton.OnCheckedChangeListener {
    private SettingsActivity2 owner;

    CheckedEnableListener(SettingsActivity2 settings) {
        owner = settings;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        owner.callerIdKeepCheck.setEnabled(isChecked);
    }
}

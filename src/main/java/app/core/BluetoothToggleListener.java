/*
 * Switch handler that, while Bluetooth is marked disabled, forces the owner's shul alert checkbox
 * off and locks it, then passes the new state on through applyOptions.
 */
package app.core;

import android.os.Bundle;
import android.widget.CompoundButton;

final class BluetoothToggleListener implements CompoundButton.OnCheckedChangeListener {
	private SettingsActivity2 owner;

	BluetoothToggleListener(SettingsActivity2 popup) {
		this.owner = popup;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Turning the switch off restores the checkbox to owner.shulAlertEnabled and enables it
		// again.
		this.owner.shulAlertCheck.setChecked(isChecked ? false : this.owner.shulAlertEnabled);
		this.owner.shulAlertCheck.setEnabled(!isChecked);
		Bundle bundle = new Bundle();
		bundle.putBoolean("BLUETOOTH_DISABLED", isChecked);
		this.owner.getApplicationContext();
		// The options bundle is sent only when that client is non-null.
		if (SmartListApp.getAdClientChecked() != null) {
			this.owner.getApplicationContext();
			SmartListApp.getAdClientChecked().applyOptions(bundle);
		}
	}
}

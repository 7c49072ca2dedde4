/*
 * Counts quick taps on a view, storing the count and the last tap time on the activity. On the
 * eighth tap in a row, each within 1500 ms of the one before, it opens a password dialog, unless
 * developer options are already visible.
 */
package app.core;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

final class TapCounterClickListener implements View.OnClickListener {
    final SettingsActivity2 activity;

    TapCounterClickListener(SettingsActivity2 preferencesActivity) {
        this.activity = preferencesActivity;
    }

    @Override
    public final void onClick(View view) {
        // For example, taps at 0, 1000 and 2200 ms give counts 1, 2 and 3, but a tap at 4000 ms
        // comes 1800 ms after the last one and restarts the count at 1.
        if (System.currentTimeMillis() - this.activity.lastTapTime > 1500) {
            this.activity.devTapCount = 1;
        } else {
            this.activity.devTapCount = this.activity.devTapCount + 1;
        }
        // Updated on every tap, so the 1500 ms limit applies between one tap and the next, not
        // from the first tap.
        this.activity.lastTapTime = System.currentTimeMillis();
        // Once developer options are visible, taps keep being counted but never open the dialog.
        if (this.activity.devOptionsVisible || this.activity.devTapCount < 8) {
            return;
        }
        // Resets the count so the dialog needs another eight quick taps to reappear.
        this.activity.devTapCount = 0;
        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(this.activity);
        View inflate = this.activity.getLayoutInflater().inflate(R.layout.dev_password_dialog, null);
        EditText editText = (EditText) inflate.findViewById(R.id.dev_password);
        editText.setHint(R.string.dev_password_hint);
        // The positive button receives the password EditText to check, and the negative button
        // uses CancelOnClickListener.
        materialAlertDialogBuilder.setView(inflate).setPositiveButton(R.string.dev_password_ok, new PasswordConfirmListener(this, editText)).setNegativeButton(17039360, new CancelOnClickListener(this));
        materialAlertDialogBuilder.create().show();
    }
}

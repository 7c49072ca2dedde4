package app.core;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

/**
 * OK button of the developer password dialog. No password is known to this build, so every entry
 * is refused and the developer options stay hidden.
 */
final class PasswordConfirmListener implements DialogInterface.OnClickListener {
    private TapCounterClickListener owner;
    private EditText passwordField;

    PasswordConfirmListener(TapCounterClickListener owner, EditText passwordField) {
        this.owner = owner;
        this.passwordField = passwordField;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        passwordField.setText("");
        Toast.makeText(owner.activity, R.string.dev_password_wrong, Toast.LENGTH_SHORT).show();
        dialogInterface.dismiss();
    }
}

package app.core;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.nortetec.elist.main.MainActivity;

/**
 * The Google button of the login dialog: opens GoogleSignInActivity with ACTION 1 (sign in), then
 * cancels the dialog.
 */
public final class LoginDialogClickListener implements View.OnClickListener {
    private final MainActivity activity;
    private final AlertDialog dialog;

    public LoginDialogClickListener(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity.getBaseContext(), GoogleSignInActivity.class);
        intent.putExtra("ACTION", 1);
        activity.startActivity(intent);
        dialog.cancel();
    }
}

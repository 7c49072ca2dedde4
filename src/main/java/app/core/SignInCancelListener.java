package app.core;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.nortetec.elist.main.MainActivity;

/**
 * A login button with no sign-in on this platform: cancels the login dialog.
 */
public final class SignInCancelListener implements View.OnClickListener {
    private final MainActivity activity;
    private final AlertDialog dialog;

    public SignInCancelListener(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}

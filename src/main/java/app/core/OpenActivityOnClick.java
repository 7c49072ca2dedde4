/*
 * Click listener that holds an Activity and an AlertDialog. The intent is built from the
 * activity's base context, but startActivity is called on the activity itself. The dialog is
 * cancelled only after startActivity returns.
 */
package app.core;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;

import android.content.Intent;
import android.view.View;

public final class OpenActivityOnClick implements View.OnClickListener {
    private Activity activity;
    private AlertDialog dialog;

    public OpenActivityOnClick(final Activity activity, AlertDialog dialog) {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Opens GoogleSignInActivity with ACTION set to 1, then cancels the dialog passed in.
        Intent intent = new Intent(this.activity.getBaseContext(), GoogleSignInActivity.class);
        intent.putExtra("ACTION", 1);
        this.activity.startActivity(intent);
        this.dialog.cancel();
    }
}

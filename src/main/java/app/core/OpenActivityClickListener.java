/*
 * Click handler that cancels the given dialog and then starts WebLoginActivity from the activity's
 * base context, passing extra ACTION with value 1. The activity and dialog are fixed at
 * construction, so each click reuses them.
 */
package app.core;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;

import android.content.Intent;
import android.view.View;

public final class OpenActivityClickListener implements View.OnClickListener {
    private AlertDialog dialog;
    private Activity activity;

    public OpenActivityClickListener(Activity activity, AlertDialog dialog) {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Intent intent;

        intent = new Intent(activity.getBaseContext(), WebLoginActivity.class);
        intent.putExtra("ACTION", 1);
        dialog.cancel();
        activity.startActivity(intent);
    }
}

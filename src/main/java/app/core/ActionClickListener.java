/*
 * Click handler that cancels the given dialog and then opens WebLoginActivity from the main
 * activity, passing an int extra named ACTION with the value 1.
 */
package app.core;

import androidx.appcompat.app.AlertDialog;

import android.content.Intent;
import android.view.View;

import com.nortetec.elist.main.MainActivity;

public final class ActionClickListener implements View.OnClickListener {
    private AlertDialog dialog;

    private MainActivity activity;


    public ActionClickListener(MainActivity a, AlertDialog con) {
        activity = a;
        dialog = con;
    }

    @Override
    public final void onClick(View v) {
        // The activity's base context only addresses the target class; the activity itself
        // launches the intent below.
        Intent intent = new Intent(activity.getBaseContext(), WebLoginActivity.class);
        intent.putExtra("ACTION", 1);
        dialog.cancel();
        activity.startActivity(intent);
    }
}

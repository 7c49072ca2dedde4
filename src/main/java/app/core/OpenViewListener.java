/*
 * Dialog button handler that, whichever button is pressed, starts the Google sign-in screen from
 * the given view activity with an ACTION extra of 1.
 */
package app.core;

import android.content.DialogInterface;
import android.content.Intent;

import com.nortetec.elist.viewscreen.ViewActivity;

public final class OpenViewListener implements DialogInterface.OnClickListener {

    private ViewActivity activity;
    public OpenViewListener(ViewActivity context) {
        activity = context;
    }

    @Override
    public final void onClick(DialogInterface dlg, int id) {
        Intent loginIntent = new Intent(activity, GoogleSignInActivity.class);
        loginIntent.putExtra("ACTION",1);
        activity.startActivity(loginIntent);
    }
}

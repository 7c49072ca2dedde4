package app.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.nortetec.elist.viewscreen.ViewActivity;

/**
 * Listener that launches a provided intent when the event is fired. Typically assigned to an
 * {@code OnClickListener}.
 *
 * @see Intent
 * @see OnClickListener
 */
public final class IntentLauncherListener implements DialogInterface.OnClickListener {

    /**
     * The ViewActivity that contains the dialog.
     */
    private ViewActivity activity;

    /**
     * The intent to launch.
     */
    private Intent intent;

    /**
     * Initializes the IntentLauncherListener.
     *
     * @param activity  The activity that houses a dialog.
     * @param intent  The intent to perform when the dialog button is clicked.
     */
    public IntentLauncherListener(ViewActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    /**
     * whichButton is ignored, so every button launches the same intent. Any exception from
     * startActivity is caught, not only ActivityNotFoundException, and shown as a short toast.
     */
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        try {
            this.activity.startActivity(intent);
        }
        catch (Exception ex) {
            this.activity.getResources();
            Toast.makeText(this.activity, "Action not supported!", Toast.LENGTH_SHORT).show();
            String msg = ex.getMessage();
        }
    }
}

/*
 * Opens the alert's link in whatever activity handles a view intent when the view is clicked. If
 * nothing can handle it, the failure is logged instead of crashing.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.nortetec.adclient.BeaconAlertDialog;

public final class AlertLinkClickListener implements View.OnClickListener {

    private BeaconAlertDialog dialog;
    private ActionButton alert;

    public AlertLinkClickListener(BeaconAlertDialog dialog, ActionButton alert) {
        this.dialog = dialog;
        this.alert = alert;
    }

    @Override
    final public void onClick(View v) {
        Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.alert.link));
        try {
            this.dialog.startActivity(openLinkIntent);
        } catch (ActivityNotFoundException e) {
            Logger2.error("Popup Window", "Failed to launch: " + this.alert.link + " | Got " + e.toString());
        }
        // Runs after the catch, so the dialog closes whether or not the link opened.
        this.dialog.finish();

    } //! onClick

} //! class AlertLinkClickListener

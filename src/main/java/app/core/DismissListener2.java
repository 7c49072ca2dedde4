/*
 * Click listener that closes the activity it was given by calling finish on every click.
 */
package app.core;

import android.view.View;

import com.nortetec.adclient.BeaconAlertDialog;

public final class DismissListener2 implements View.OnClickListener {
    private BeaconAlertDialog jsinterface;

    public DismissListener2(BeaconAlertDialog adServingActivity) {
        this.jsinterface = adServingActivity;
    }

    public final void onClick(View view) {
        this.jsinterface.finish();
    }
}

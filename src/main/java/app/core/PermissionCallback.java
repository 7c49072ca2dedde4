package app.core;

import android.content.DialogInterface;

import com.nortetec.elist.main.MainActivity;

/**
 * "Agree" on the disclosure dialog: stores the agreement and continues the start with the
 * database check.
 */
public final class PermissionCallback implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public PermissionCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FeatureFlags.agreeToDisclosure(activity);
        activity.shouldShowRationale();
    }
}

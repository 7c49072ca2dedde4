package app.core;

import android.content.DialogInterface;

import com.nortetec.elist.main.MainActivity;

/**
 * "Cancel" on the overlay dialog: the overlay permission counts as denied and the permission
 * chain moves on, as when the dialog is cancelled (PermissionCancelListener).
 */
public final class OverlayPermissionNegativeListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public OverlayPermissionNegativeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onPermissionsResolved(2, new String[] {"android.permission.SYSTEM_ALERT_WINDOW"});
    }
}

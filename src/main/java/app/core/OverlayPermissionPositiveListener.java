package app.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.nortetec.elist.main.MainActivity;

/**
 * "Continue" on the overlay dialog: opens the system screen that allows drawing over other apps.
 * The result comes back to BasePermissionActivity.onActivityResult under request code 3101.
 */
public final class OverlayPermissionPositiveListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public OverlayPermissionPositiveListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                Uri.parse("package:" + activity.getPackageName())), 3101);
    }
}

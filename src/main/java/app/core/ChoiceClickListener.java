/*
 * Requests the stored permissions for the host activity when any dialog button is pressed. The
 * stored int is used as the request code, which the activity's permission result callback receives
 * back.
 */
package app.core;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

final class ChoiceClickListener implements DialogInterface.OnClickListener {
    private BasePermissionActivity dialog;
    private int selected;
    private String[] items;

    ChoiceClickListener(BasePermissionActivity permissionHost, String[] strArr, int i) {
        this.dialog = permissionHost;
        this.items = strArr;
        this.selected = i;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(this.dialog, this.items, this.selected);
    }
}

package app.core;

import android.content.DialogInterface;

/**
 * The item array and selected index are fixed at construction. The clicked index is ignored.
 */
final class ChoiceClickListener implements DialogInterface.OnClickListener {
    private PermissionHost dialog;
    private int selected;
    private String[] items;

    ChoiceClickListener(PermissionHost permissionHost, String[] strArr, int i) {
        this.dialog = permissionHost;
        this.items = strArr;
        this.selected = i;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PermissionRequests.request(this.dialog, this.items, this.selected);
    }
}

/*
 * On any button, asks the owner to build the dialog again with true and shows the new one.
 */
package app.core;

import android.content.DialogInterface;

final class RetryDialogClickListener implements DialogInterface.OnClickListener {
    private ConfirmDialogBuilder owner;

    RetryDialogClickListener(ConfirmDialogBuilder owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.owner.build(true).show();
    }
}

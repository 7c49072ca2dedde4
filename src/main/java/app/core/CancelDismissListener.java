package app.core;

import android.content.DialogInterface;

/**
 * Cancelling a row's dialog only dismisses it.
 */
final class CancelDismissListener implements DialogInterface.OnCancelListener {
    private DatabaseAdapter.DatabaseItemViewHolder holder;

    CancelDismissListener(DatabaseAdapter.DatabaseItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}

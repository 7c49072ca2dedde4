/*
 * Forwards a click on any dialog button to the builder's confirm method, whichever button was
 * pressed.
 */
package app.core;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    private ConfirmDialogBuilder presenter;

    ConfirmClickListener(ConfirmDialogBuilder presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        presenter.confirm();
    }
}

/*
 * Dialog button listener that dismisses the dialog, whichever button was pressed.
 */
package app.core;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public final void onClick(final DialogInterface dialog, final int n) {
        dialog.dismiss();
    }
}

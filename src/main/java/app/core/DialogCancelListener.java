/*
 * Dialog button listener that cancels the dialog whatever button index was clicked.
 */
package app.core;

import android.content.DialogInterface;

import com.nortetec.elist.viewscreen.ViewActivity;

public final class DialogCancelListener implements DialogInterface.OnClickListener {
    private ViewActivity activity;
    public DialogCancelListener(ViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}

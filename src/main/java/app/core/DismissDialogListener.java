/*
 * Dialog button handler that cancels the dialog whichever button is pressed, so any cancel
 * listener on the dialog also fires.
 */
package app.core;

import android.content.DialogInterface;

import com.nortetec.elist.viewscreen.ViewActivity;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    private ViewActivity activity;
  public DismissDialogListener(ViewActivity viewActivity) {
    this.activity = viewActivity;
  }
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
  }
}

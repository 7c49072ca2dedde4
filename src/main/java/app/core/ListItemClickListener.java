/*
 * Handles a click on a list dialog row by passing the row position and the dialog's interface to
 * the parameters' click listener.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;

final class ListItemClickListener implements AdapterView.OnItemClickListener {
    final ListDialog.ListDialogParams params;
    final ListDialog dialog;

    ListItemClickListener(ListDialog.ListDialogParams params, ListDialog dialog) {
        this.params = params;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Notify item click.
        params.onClickListener.onClick(dialog.dialogInterface, position);
        // Dismissal comes after the listener runs, so the listener still sees the dialog open.
        if (!params.staysOpenOnClick) {
            dialog.dialogInterface.dismiss();
        }
    }
}

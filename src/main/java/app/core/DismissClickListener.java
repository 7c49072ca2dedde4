/*
 * Dialog button handler that dismisses the dialog whichever button was pressed, ignoring the which
 * argument.
 */
package app.core;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	private DatabaseAdapter.DatabaseItemViewHolder callback;
	DismissClickListener(DatabaseAdapter.DatabaseItemViewHolder callback){
		this.callback=callback;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
	}
}

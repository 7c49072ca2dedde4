/*
 * Dialog button listener that just cancels the clicked dialog, as used for the negative button of
 * the clear-list dialog.
 */
package app.core;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	CancelClickListener(EventCategory activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

	private EventCategory activity;
}

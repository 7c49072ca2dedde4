/*
 * Dismisses a dialog when it is cancelled; the activity passed to the constructor is stored in a
 * field.
 */
package app.core;

import android.content.DialogInterface;

import com.nortetec.elist.install.download_screen.DatabaseManagerActivity;

public final class CancelDismissListener2 implements
		DialogInterface.OnCancelListener {
	private DatabaseManagerActivity activity;

	public CancelDismissListener2(DatabaseManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		DialogInterface dialogInterface = dialog;

		dialogInterface.dismiss();
	}
}

/*
 * Ends the whole process with exit status zero whenever the listened dialog is cancelled.
 */
package app.core;

import android.content.DialogInterface;

public final class ExitOnCancelListener implements DialogInterface.OnCancelListener {
	@Override
	public final void onCancel(DialogInterface dialog) {
		System.exit(0);
	}
}

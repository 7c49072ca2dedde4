package app.core;

import android.content.DialogInterface;

import com.nortetec.elist.install.download_screen.DatabaseManagerActivity;

/**
 * An {@link DialogInterface.OnClickListener} that dismisses the dialog
 * whose button was pressed.
 *
 */
public final class DismissListener implements DialogInterface.OnClickListener
{
	/** The owning activity */
	private DatabaseManagerActivity activity;
	
	/**
	 * Creates an {@link DialogInterface.OnClickListener} that closes the dialog.
	 *
	 */
	public DismissListener(DatabaseManagerActivity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * Dismisses the dialog.
	 * 
	 * @param dialog	the dialog to dismiss
	 * @param which	the button pressed
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Dismisses whichever dialog raised the click, whatever button was pressed, so one
		// instance can serve several buttons.
		dialog.dismiss();
	}
}

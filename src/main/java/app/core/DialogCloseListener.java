package app.core;

import android.view.View;

import com.nortetec.adclient.BeaconAlertDialog;

/**
 * An {@link View.OnClickListener} for use as a click listener with
 * buttons owned by {@link BeaconAlertDialog}.
 * 
 * @see BeaconAlertDialog
 * @see BeaconService
 *
 */
public final class DialogCloseListener implements View.OnClickListener
{
	/** The dialog to close if the button is pressed */
	private BeaconAlertDialog dialog;
	
	/**
	 * Creates an {@link View.OnClickListener} that closes <b>dialog</b>.
	 *
	 * @param dialog		the dialog to close when the button is clicked
	 */
	public DialogCloseListener(BeaconAlertDialog dialog)
	{
		// Must not be null, because onClick uses it without a check.
		this.dialog = dialog;
	}
	
	/**
	 * Passes the dialog to {@link BeaconService#muteSound}, and closes the dialog.
	 * 
	 * @param view	the button pressed
	 * 
	 * @see BeaconService#muteSound
	 */
	@Override public final void onClick(View view)
	{
		// Sound is muted before the dialog finishes; both calls get the dialog given at
		// construction.
		BeaconService.muteSound(this.dialog);
		this.dialog.finish();
	}
}

/*
 * Dialog click handler that dismisses the dialog and then finishes the MainActivity, whichever
 * button was pressed.
 */
package app.core;

import android.content.DialogInterface;

import com.nortetec.elist.main.MainActivity;

public final class QuitClickListener implements DialogInterface.OnClickListener
{
	private MainActivity activity;
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
    	activity.finish();
	}
	public QuitClickListener(MainActivity a)
    {
        super();
        activity = a;
    }

}

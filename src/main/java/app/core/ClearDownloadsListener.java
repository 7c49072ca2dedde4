/*
 * When the dialog button is pressed, the two downloaded-database preferences are set to empty
 * strings through FeatureFlags, and then the dialog is cancelled.
 */
package app.core;

import android.content.DialogInterface;

import com.nortetec.elist.main.MainActivity;

public final class ClearDownloadsListener
    implements android.content.DialogInterface.OnClickListener
{
    private MainActivity activity;

    public ClearDownloadsListener(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // Both keys are written before cancel is called, so the preferences are cleared by the
        // time the dialog closes.
        FeatureFlags.setStringPref(activity, "DownloadedDatabasesDisplay", "");
        FeatureFlags.setStringPref(activity, "DownloadedDatabases", "");
        dialoginterface.cancel();
    }
}

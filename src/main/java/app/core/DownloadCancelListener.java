package app.core;

import android.content.DialogInterface;

import com.nortetec.elist.main.MainActivity;

/**
 * Class to provide a cancel listener for user requested dismissal
 *
 * <p>
 * This class clears the downloaded database preferences and requests the
 * permissions again when the dialog is cancelled.
 * </p>
 */
public final class DownloadCancelListener implements DialogInterface.OnCancelListener
{
    /**
     * The calling activity
     */
    private MainActivity activity;

    /**
     * A cancel listener for user requested dismissal
     *
     * @param activity The calling activity
     */
    public DownloadCancelListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface)
    {
        // Both download preferences are emptied before the permission request, so it starts with
        // no recorded downloads.
        FeatureFlags.setStringPref(activity, "DownloadedDatabasesDisplay",
                "");
        FeatureFlags.setStringPref(activity, "DownloadedDatabases", "");
        activity.requestPermissions(activity.getPrimaryPermissions(), 1);
    }
}

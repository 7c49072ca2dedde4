package app.core;

import android.content.DialogInterface;

import androidx.collection.ArrayMap;

/**
 * Class to provide a listener to handle permission dialog cancellation
 *
 * <p>
 * This class provides a listener that reports the pending permissions back to the host
 * when the dialog is cancelled.
 * </p>
 */
final class PermissionDenialListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener
{
    /**
     * An instance of {@link BasePermissionActivity} so we can notify the listener
     */
    private BasePermissionActivity host;

    /**
     * The request index passed back to the host
     */
    private int index;

    /**
     * The permissions which have yet to finish resolving
     */
    private ArrayMap selectedPermissions;

    /**
     * Listener to handle permission dialog cancellation
     *
     * @param host An instance of {@link BasePermissionActivity} so we can notify the listener
     * @param index The request index passed back to the host
     * @param selectedPermissions The permissions which have yet to finish resolving
     */
    PermissionDenialListener(BasePermissionActivity host, int index, ArrayMap selectedPermissions)
    {
        this.host = host;
        this.index = index;
        this.selectedPermissions = selectedPermissions;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface)
    {
        // Cancelling still reports back with the request index and every key left in the map; an
        // empty map gives an empty array. Keys must be Strings, or the copy into a String array
        // throws ArrayStoreException.
        host.onPermissionsResolved(index, (String[]) selectedPermissions.keySet().toArray(new String[0]));
    }

    /**
     * The Cancel button reports the same way as cancelling the dialog.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int which)
    {
        onCancel(dialogInterface);
    }
}

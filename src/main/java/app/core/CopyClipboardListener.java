/*
 * Dialog button handler that copies the database help text to the clipboard through ClipboardUtil,
 * shows a confirmation toast and then dismisses the dialog.
 */
package app.core;

import android.content.DialogInterface;
import android.widget.Toast;

import com.nortetec.elist.install.download_screen.DatabaseManagerActivity;

public final class CopyClipboardListener implements DialogInterface.OnClickListener {
    private DatabaseManagerActivity activity;
    public CopyClipboardListener(DatabaseManagerActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface d, int i) {
        ClipboardUtil.copy(activity, activity.getString(R.string.database_help_text));
        // A duration of 0 is Toast.LENGTH_SHORT.
        Toast.makeText(activity, "Copied to Clipboard", 0).show();
        d.dismiss();
    }
}

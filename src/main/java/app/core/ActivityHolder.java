package app.core;

import android.net.Uri;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.nortetec.elist.install.download_screen.DatabaseManagerActivity;

import java.io.File;

/**
 * Hands the files chosen in the built-in file picker to the manager, which installs them.
 */
public final class ActivityHolder implements DialogSelectionListener {
    private DatabaseManagerActivity activity;

    public ActivityHolder(DatabaseManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSelectedFilePaths(String[] paths) {
        Uri[] uris = new Uri[paths.length];
        for (int i = 0; i < paths.length; i++) {
            uris[i] = Uri.fromFile(new File(paths[i]));
        }
        activity.installFromUris(uris);
    }
}

package app.core;

import android.content.Context;
import android.webkit.WebView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.nortetec.elist.install.download_screen.DatabaseManagerActivity;
import com.nortetec.elist.main.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads text documents from the app's assets and shows the disclosure dialog.
 */
public final class AssetReader {

    private AssetReader() {
    }

    /**
     * Returns the asset as UTF-8 text, or "" when it cannot be read.
     */
    public static String read(Context context, String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logger2.error("AssetReader", "Cannot read " + path, e);
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Shows documents/disclosure.html and asks the user to agree; agreeing runs onAgree. With
     * required true the dialog cannot be dismissed and declining closes the activity.
     */
    public static void checkPermissions(MainActivity activity, PermissionCallback onAgree, boolean required) {
        WebView webView = new WebView(activity);
        webView.post(new DisclosureLoader(activity, webView));
        new MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.disclosure_title)
                .setView(webView)
                .setCancelable(!required)
                .setPositiveButton(R.string.disclosure_agree, onAgree)
                .setNegativeButton(R.string.disclosure_decline, required ? new NoLocationsNegativeListener(activity) : null)
                .create()
                .show();
    }

    /**
     * Shows what is known about one location of the manager's list; an installed one gets a
     * Statistics button.
     */
    public static void showInfo(DatabaseManagerActivity activity, String name, AppUpdateInfo item) {
        StringBuilder message = new StringBuilder();
        message.append("Status: ").append(item.statusText());
        if (item.available) {
            message.append("\nInstalled version: ").append(item.installedCode);
        }
        if (item.currentCode > 0) {
            message.append("\nAvailable version: ").append(item.currentCode).append(" (").append(item.minCode).append(")");
        }
        if (item.downloadUrl != null && !item.downloadUrl.isEmpty()) {
            message.append("\n").append(item.downloadUrl);
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity)
                .setTitle(item.label != null ? item.label : name)
                .setMessage(message.toString())
                .setNegativeButton(android.R.string.ok, null);
        if (item.available) {
            builder.setPositiveButton("Statistics", new OpenDatabaseListener(activity, name));
        }
        builder.create().show();
    }
}

/*
 * Dialog for browsing storage directories and picking files to import. It starts in a download
 * folder inside the cache directory, or else in the cache or files directory. Listings come from
 * the lister, filtered by extension, and every level except the cache root gets a leading '..'
 * entry that holds its parent path. Item clicks and the back key both use that entry to move up.
 * The shared ClientRegistry count sets the select button's state and label, and dismissing clears
 * the registry. The static accessors let the separate click and selection listeners reach private
 * state.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.R;
import com.nortetec.elist.install.download_screen.DatabaseManagerActivity;

import java.io.File;
import java.util.ArrayList;

public final class FilePickerDialog extends Dialog implements AdapterView.OnItemClickListener {
    public DialogAction callback;
    private FileListAdapter adapter;
    private String button = null;
    private Button btnSelect;
    private String customTitle = null;
    private ListView dir;
    private ArrayList<FileEntry> entries;
    private ExtensionFileFilter filter;
    private StorageLocations paths;
    private String title = null;
    private TextView txtEntityName;
    private TextView txtEntityPath;
    private TextView txtTitle;
    private final DatabaseManagerActivity activity;

    /**
     * Static accessors and setter used by the listener classes created in onCreate. setButtonText
     * returns the text it stored.
     */
    public static DatabaseManagerActivity getActivity(FilePickerDialog dialog) {
        return dialog.activity;
    }

    public static String getButtonText(FilePickerDialog dialog) {
        return dialog.button;
    }

    public static Button getSelectButton(FilePickerDialog dialog) {
        return dialog.btnSelect;
    }

    public static StorageLocations getPaths(FilePickerDialog dialog) {
        return dialog.paths;
    }

    public static String setButtonText(FilePickerDialog dialog, String text) {
        dialog.button = text;
        return text;
    }

    public static FileListAdapter getAdapter(FilePickerDialog dialog) {
        return dialog.adapter;
    }

    /**
     * The filter and the entry list are built here. Views and the adapter exist only after
     * onCreate, so the dialog must be shown before anything touches them.
     */
    public FilePickerDialog(DatabaseManagerActivity applianceInstallerActivity, StorageLocations storageLocations) {
        super(applianceInstallerActivity);
        this.activity = applianceInstallerActivity;
        this.paths = storageLocations;
        this.filter = new ExtensionFileFilter(this.paths);
        this.entries = new ArrayList();
    }

    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Feature 1 is the no-title window feature, and it must be requested before
        // setContentView.
        requestWindowFeature(1);
        setContentView(R.layout.file_picker_dialog_original);
        this.dir = (ListView) findViewById(R.id.listview_installable);
        this.btnSelect = (Button) findViewById(R.id.btnInstall);
        // When nothing is registered, the select button starts disabled and its text is drawn in
        // the accent colour at half alpha (128 of 255).
        if (ClientRegistry.size() == 0) {
            this.btnSelect.setEnabled(false);
            int color;
            if (Build.VERSION.SDK_INT >= 23) {
                color = this.activity.getResources().getColor(R.color.text_accent_color, this.activity.getTheme());
            } else {
                // fixed fallback colour below API 23
                this.activity.getResources();
                color = -12627531;
            }
            this.btnSelect.setTextColor(Color.argb(128, Color.red(color), Color.green(color), Color.blue(color)));
        }
        this.txtEntityName = (TextView) findViewById(R.id.txtEntityName);
        this.txtTitle = (TextView) findViewById(R.id.title);
        this.txtEntityPath = (TextView) findViewById(R.id.txtEntityPath);
        Button button = (Button) findViewById(R.id.btnCancel);
        this.btnSelect.setOnClickListener(new FilePickClickListener(this));
        button.setOnClickListener(new CancelClickListener3(this));
        // The adapter gets the current entries list object, and its selection callback goes to a
        // SelectionListener on this dialog.
        this.adapter = new FileListAdapter(this.entries, this.activity, this.paths);
        this.adapter.listener = new SelectionListener(this);
        this.dir.setAdapter(this.adapter);
        updateTitleVisibility();
    }

    /**
     * Shows either the custom title or the current directory name, using 0 for visible and 4 for
     * invisible. It returns early when called before onCreate has found the views, which can
     * happen through setTitle.
     */
    private void updateTitleVisibility() {
        if (this.txtTitle == null || this.txtEntityName == null) {
            return;
        }
        if (this.customTitle != null) {
            if (this.txtTitle.getVisibility() == 4) {
                this.txtTitle.setVisibility(0);
            }
            this.txtTitle.setText(this.customTitle);
            if (this.txtEntityName.getVisibility() == 0) {
                this.txtEntityName.setVisibility(4);
                return;
            }
            return;
        }
        if (this.txtTitle.getVisibility() == 0) {
            this.txtTitle.setVisibility(4);
        }
        if (this.txtEntityName.getVisibility() == 4) {
            this.txtEntityName.setVisibility(0);
        }
    }

    protected final void onStart() {
        super.onStart();
        // The button text defaults to the import string unless setButtonText stored one earlier.
        if (this.button == null) {
            this.button = this.activity.getResources().getString(R.string.dlg_import);
        }
        this.btnSelect.setText(this.button);
        Context context = this.activity;
        // storage read permission is needed from API 23 on
        if (Build.VERSION.SDK_INT >= 23 && context.checkCallingOrSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != 0) {
            // Without the permission the listing stays as it was and no item click listener is
            // attached.
            return;
        }
        this.entries.clear();
        File file;
        // Starts in the download folder only when it is a directory whose path contains the cache
        // path but differs from it. Otherwise it starts in the cache directory if that exists,
        // else in the files directory, with no '..' entry.
        if (!this.paths.downloadDir.isDirectory() || this.paths.downloadDir.getAbsolutePath().equals(this.paths.cacheDir.getAbsolutePath()) || !this.paths.downloadDir.getAbsolutePath().contains(this.paths.cacheDir.getAbsolutePath())) {
            file = (this.paths.cacheDir.exists() && this.paths.cacheDir.isDirectory()) ? new File(this.paths.cacheDir.getAbsolutePath()) : new File(this.paths.filesDir.getAbsolutePath());
        } else {
            file = new File(this.paths.downloadDir.getAbsolutePath());
            FileEntry fileEntry = new FileEntry();
            fileEntry.name = "..";
            fileEntry.isDirectory = true;
            // The '..' entry stores the parent path, and the back key later reads it as the first
            // entry.
            fileEntry.path = file.getParentFile().getAbsolutePath();
            fileEntry.size = file.lastModified();
            this.entries.add(fileEntry);
        }
        this.txtEntityName.setText(file.getName());
        this.txtEntityPath.setText(file.getAbsolutePath());
        updateTitleVisibility();
        // The lister receives the list that already holds any '..' entry, and its return value
        // replaces the field.
        this.entries = FileUtils.Lister.listFiles(this.entries, file, this.filter);
        this.adapter.notifyDataSetChanged();
        this.dir.setOnItemClickListener(this);
    }

    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions past the end of the list are ignored.
        if (this.entries.size() > position) {
            FileEntry fileEntry = this.entries.get(position);
            if (fileEntry.isDirectory) {
                // An unreadable directory only produces a toast and leaves the listing unchanged.
                if (new File(fileEntry.path).canRead()) {
                    File file = new File(fileEntry.path);
                    this.txtEntityName.setText(file.getName());
                    updateTitleVisibility();
                    this.txtEntityPath.setText(file.getAbsolutePath());
                    this.entries.clear();
                    // A directory named like the cache directory gets no '..' entry, so upward
                    // navigation stops there.
                    if (!file.getName().equals(this.paths.cacheDir.getName())) {
                        fileEntry = new FileEntry();
                        fileEntry.name = "..";
                        fileEntry.isDirectory = true;
                        fileEntry.path = file.getParentFile().getAbsolutePath();
                        fileEntry.size = file.lastModified();
                        this.entries.add(fileEntry);
                    }
                    this.entries = FileUtils.Lister.listFiles(this.entries, file, this.filter);
                    this.adapter.notifyDataSetChanged();
                    return;
                }
                Toast.makeText(this.activity, R.string.inaccessible, Toast.LENGTH_SHORT).show();
                return;
            }
            ((CheckBoxView) view.findViewById(R.id.checkbox)).performClick();
        }
    }

    /**
     * Null clears the custom title, so the directory name shows again.
     */
    public final void setTitle(CharSequence charSequence) {
        if (charSequence != null) {
            this.customTitle = charSequence.toString();
        } else {
            this.customTitle = null;
        }
        updateTitleVisibility();
    }

    public final void show() {
        Context context = this.activity;
        // Permission counts as granted below API 23. Otherwise a missing permission triggers a
        // runtime request with code 112, and the dialog is not shown.
        boolean granted = Build.VERSION.SDK_INT < 23 || context.checkCallingOrSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == 0;
        if (!granted) {
            if (Build.VERSION.SDK_INT >= 23) {
                ((Activity) this.activity).requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 112);
            }
        } else {
            // super.show runs onCreate on the first call, so btnSelect exists before the lines
            // below use it.
            super.show();
            if (this.button == null) {
                this.button = this.activity.getResources().getString(R.string.dlg_import);
            }
            this.btnSelect.setText(this.button);
            // A non-zero count is appended to the label. For example, a count of 3 gives the label
            // text followed by ' (3) '.
            int size = ClientRegistry.size();
            if (size == 0) {
                this.btnSelect.setText(this.button);
            } else {
                this.btnSelect.setText(this.button + " (" + size + ") ");
            }
        }
    }

    public final void onBackPressed() {
        // Back moves up, using entries[0] as the parent. It closes the dialog when the list is
        // empty, when the current name matches the cache directory, or when the parent is
        // unreadable.
        String currentName = this.txtEntityName.getText().toString();
        if (this.entries.size() > 0) {
            FileEntry fileEntry = this.entries.get(0);
            File file = new File(fileEntry.path);
            if (currentName.equals(this.paths.cacheDir.getName()) || !file.canRead()) {
                super.onBackPressed();
            } else {
                this.txtEntityName.setText(file.getName());
                this.txtEntityPath.setText(file.getAbsolutePath());
                this.entries.clear();
                if (!file.getName().equals(this.paths.cacheDir.getName())) {
                    fileEntry = new FileEntry();
                    fileEntry.name = "..";
                    fileEntry.isDirectory = true;
                    fileEntry.path = file.getParentFile().getAbsolutePath();
                    fileEntry.size = file.lastModified();
                    this.entries.add(fileEntry);
                }
                this.entries = FileUtils.Lister.listFiles(this.entries, file, this.filter);
                this.adapter.notifyDataSetChanged();
            }
            updateTitleVisibility();
            return;
        }
        super.onBackPressed();
    }

    public final void dismiss() {
        // Clearing the shared registry and the list means a later show starts with no registered
        // items.
        ClientRegistry.clear();
        this.entries.clear();
        super.dismiss();
    }
}

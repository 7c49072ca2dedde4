/*
 * Lets the user manage installed location databases. After the start-up permission request from
 * onCreate is settled, it installs list files handed in by a view intent or picked from a file
 * manager, and shows a list of databases that a background task refreshes with entries from
 * UpdateListParser. onCreate takes the shared ContactDatabase from DatabaseCache before
 * permissions are asked for, because onPermissionsResolved seeds the list from its entries.
 * DatabaseLoadTask fetches entries off the main thread, and mergeDatabases folds them into the
 * same list object that the adapter's static items field then holds, so sorting and the update-all
 * button see one order. A successful install through installFromUri or installFromUris, and the
 * back action, restart MainActivity in a cleared task and finish this screen.
 */
package com.nortetec.elist.install.download_screen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.nortetec.elist.R;
import com.nortetec.elist.main.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.core.ActivityHolder;
import app.core.AppUpdateInfo;
import app.core.BasePermissionActivity;
import app.core.CancelDismissListener2;
import app.core.ContactDatabase;
import app.core.ContactSortComparator;
import app.core.CopyClipboardListener;
import app.core.DatabaseAdapter;
import app.core.DatabaseCache;
import app.core.DatabaseDownloadTask;
import app.core.DatabaseInstaller;
import app.core.DismissListener;
import app.core.DividerItemDecoration;
import app.core.DragCallback;
import app.core.FeatureFlags;
import app.core.Logger2;
import app.core.UpdateListParser;

/**
 * Handles the back and update-all button ids in onClick.
 */
public class DatabaseManagerActivity extends BasePermissionActivity implements View.OnClickListener {

    private int mode = 1;
    /**
     * Working list for the adapter; mergeDatabases grows it in place and returns the same object,
     * so it stays the list DatabaseAdapter.items points at.
     */
    ArrayList<AppUpdateInfo> databases;
    DatabaseAdapter adapter;

    private RecyclerView recyclerView;

    /**
     * Shared store from DatabaseCache, set in onCreate before the permission callback reads its
     * entries.
     */
    private ContactDatabase databaseSource;

    /**
     * Names from the DB_LIST_TO_DOWNLOAD extra; stays null on an ACTION_VIEW launch, so no
     * downloads are queued then.
     */
    private String[] dbListToDownload;

    /**
     * The permission asked for at start with request code 1, mapped to the string resource used to
     * explain it.
     */
    @Override
    @TargetApi(23)
    public final ArrayMap<String, Integer> getPrimaryPermissions() {
        ArrayMap<String, Integer> perms = new ArrayMap<String, Integer>();
        perms.put(Manifest.permission.ACCESS_FINE_LOCATION, R.string.permission_location_databases);
        return perms;
    }

    @Override
    @TargetApi(23)
    public final ArrayMap<String, Integer> getSecondaryPermissions() {
        return null;
    }

    /**
     * Runs once the start-up request from onCreate is settled. A non-empty permissions array for
     * request 1 ends the screen with a message; otherwise it handles the launch intent, builds the
     * list view and starts the background load.
     */
    @Override
    public final void onPermissionsResolved(int requestCode, String permissions[]) {
        if (requestCode == 1 && permissions != null && permissions.length > 0) {
            Toast.makeText(this, "App needs permissions to continue. Please restart App. You can also change your permissions by going to Settings -> Apps -> Smartlist.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        Intent intent = getIntent();
        FeatureFlags.getStringPref(DatabaseManagerActivity.this, "DownloadedDatabases", "");
        // A view intent carries a list file opened from outside; it is installed at once, and on
        // success installFromUri already restarts MainActivity, yet the setup below still runs.
        if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)) {
            Uri externalListToInstall = intent.getData();
            if (externalListToInstall != null) {
                installFromUri(externalListToInstall);
            }
        } else if (intent != null) {
            // Any other launch may carry names to download once loading is done; the
            // DownloadedDatabases preference is reset to an empty string at the same time.
            dbListToDownload = intent.getStringArrayExtra("DB_LIST_TO_DOWNLOAD");

            FeatureFlags.setStringPref(DatabaseManagerActivity.this, "DownloadedDatabases", "");
        }

        recyclerView = (RecyclerView) findViewById(R.id.database_list);
        adapter = new DatabaseAdapter(this);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.addItemDecoration(new DividerItemDecoration(this));

        recyclerView.setAdapter(adapter);

        // Copies the store's array into a resizable list so mergeDatabases can append to it; the
        // entry objects are shared with the store, so mergeEntry's field updates reach the store's
        // entries too.
        databases = new ArrayList<>(Arrays.asList(databaseSource.entries));

        // Started after the adapter is attached, since onPostExecute writes into
        // activity.databases and the adapter.
        new DatabaseLoadTask().execute();

        // Hooks DragCallback's touch handling onto the list rows through the same adapter.
        DragCallback callback = new DragCallback(adapter);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);

        FeatureFlags.sendScreenView(DatabaseManagerActivity.this, "Databases");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the shared cache has no store yet, one is built from the cache's application context
        // and the cache's current database is cleared with it.
        DatabaseCache db = DatabaseCache.getInstance2(getApplicationContext());

        if (db.store == null) {
            db.currentDb = null;
            db.store = new ContactDatabase(db.appContext);
        }

        databaseSource = db.store;

        setContentView(R.layout.activity_database_manager);

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar;
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        getResources();
        actionBar.setTitle("Manage Locations\u2026");

        // Request code 1 is the one onPermissionsResolved checks; the rest of setup waits for that
        // callback.
        requestPermissions(getPrimaryPermissions(), 1);
    }

    /**
     * Leaves the screen by starting MainActivity with CLEAR_TASK plus NEW_TASK, which clears the
     * existing task first, passing force_create_index and INTENT_CALLED_FROM_APP as true, then
     * finishing.
     */
    @SuppressLint("InlinedApi")
    private void shouldShowRationale() {
        Intent mainActivityIntent = new Intent(DatabaseManagerActivity.this, MainActivity.class);
        mainActivityIntent.putExtra("force_create_index", true);
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        mainActivityIntent.putExtra("INTENT_CALLED_FROM_APP", true);
        startActivity(mainActivityIntent);
        finish();
    }


    /**
     * Ids 111 and 112 are the ones onOptionsItemSelected switches on; the order values place
     * Browse before Help.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getResources();
        menu.add(0, 111, 1, "Browse\u2026").setIcon(R.drawable.ic_db_browse);
        getResources();
        menu.add(0, 112, 2, "Help\u2026").setIcon(R.drawable.ic_db_help);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }

            // Before Android 6.0 storage access is granted at install time, so the picker opens
            // directly; later versions check READ_EXTERNAL_STORAGE and otherwise ask with request
            // code 901, which onRequestPermissionsResult answers.
            case 111: {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    openFilePicker();
                } else {
                    if (ContextCompat.checkSelfPermission(DatabaseManagerActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        openFilePicker();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 901);
                    }
                }
            }
            break;

            // Help dialog: the copy button goes to CopyClipboardListener, OK and cancel to the
            // dismiss listeners.
            case 112: {
                MaterialAlertDialogBuilder updateAvailableAlert = new MaterialAlertDialogBuilder(DatabaseManagerActivity.this);

                updateAvailableAlert.setTitle(R.string.database_help_title);

                updateAvailableAlert.setMessage(R.string.database_help_text);
                updateAvailableAlert.setPositiveButton(android.R.string.copy, new CopyClipboardListener(DatabaseManagerActivity.this));
                updateAvailableAlert.setNeutralButton(android.R.string.ok, new DismissListener(DatabaseManagerActivity.this));

                updateAvailableAlert.setOnCancelListener(new CancelDismissListener2(DatabaseManagerActivity.this));

                updateAvailableAlert.create().show();
            }
            break;
        }
        // Browse and Help still return false here; only home returns true.
        return false;
    }

    /**
     * Back never returns to a previous activity; it always goes through shouldShowRationale.
     */
    @Override
    public void onBackPressed() {
        shouldShowRationale();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 901: {
                // Only an empty result, as when the request is interrupted, stops here; any
                // non-empty result opens the picker without reading the grant values.
                if (grantResults == null || grantResults.length == 0)
                    return;

                openFilePicker();

                break;
            }

            default:
                // Other request codes are passed on to BasePermissionActivity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Tries, in order, a GET_CONTENT picker, the pick action below, and the library's
     * FilePickerDialog; found records whether one was shown, and the toast is the last resort.
     */
    private void openFilePicker() {
        boolean found = false;

        Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getContentIntent.setType("file/*");
        getContentIntent.putExtra("org.openintents.extra.TITLE", "Please select database file");
        getContentIntent.putExtra("org.openintents.extra.BUTTON_TEXT", "Install");
        getContentIntent.putExtra("com.estrongs.intent.extra.BUTTON_TITLE", "Install");
        getContentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        getContentIntent.setType("*/*");

        // Fall back to the Samsung file manager's pick action
        if(getPackageManager().queryIntentActivities(getContentIntent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0 ) {
            getContentIntent = new Intent("com.sec.android.app.myfiles.PICK_DATA");
            getContentIntent.setType("file/*");
        }

        // Launched only when a handler resolves; request code 1 is what onActivityResult reads. An
        // ActivityNotFoundException between the query and the start falls through to the dialog.
        if(getPackageManager().queryIntentActivities(getContentIntent, PackageManager.MATCH_DEFAULT_ONLY).size() != 0) {
            try {
                found = true;
                startActivityForResult(getContentIntent, 1);
            } catch (ActivityNotFoundException ex) {
                found = false;
            }
        }

        if (!found) {

            // No external file manager: use the built-in file picker dialog
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                // The dialog starts at external storage, shows files with the list and rar
                // extensions, and reports choices to ActivityHolder rather than to
                // onActivityResult.
                DialogProperties properties = new DialogProperties();
                properties.selection_mode = 1;
                properties.selection_type = 0;
                properties.root = Environment.getExternalStorageDirectory();
                properties.offset = new File("/mnt");
                properties.error_dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                properties.extensions = new String[] {"list", "rar"};

                FilePickerDialog dialog = new FilePickerDialog(DatabaseManagerActivity.this, properties);
                dialog.setTitle("Select List File");

                dialog.setDialogSelectionListener(new ActivityHolder(DatabaseManagerActivity.this));

                dialog.show();
                found = true;
            }
        }


        // Reached only below Lollipop when neither intent had a handler.
        if(!found){
            Toast.makeText(DatabaseManagerActivity.this, "No compatible File Manager Application found. Please install \"OI File Manager\" or other compatible File Manager to use this option.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Request code 1 here is the one startActivityForResult uses in openFilePicker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1: {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // Because EXTRA_ALLOW_MULTIPLE is set, a picker can return several files
                        // in ClipData; those take the batch path, while a single pick arrives
                        // through getData.
                        if (data.getClipData() != null) {
                            Uri[] uriList = new Uri[data.getClipData().getItemCount()];
                            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                                uriList[i] = data.getClipData().getItemAt(i).getUri();
                            }

                            installFromUris(uriList);
                        } else {
                            Uri externalListToInstall = data.getData();
                            if (externalListToInstall != null) {
                                installFromUri(externalListToInstall);
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Installs one file and reports by toast and analytics event; returns whether installListFile
     * accepted the file.
     */
    private boolean installFromUri(Uri externalUri) {
        boolean result = false;
        if (installListFile(externalUri)) {
            Toast.makeText(DatabaseManagerActivity.this, "Database successfully installed!", Toast.LENGTH_LONG).show();
            FeatureFlags.sendEvent(DatabaseManagerActivity.this, "Database", "Install Success", "Manual External Single Source");

            shouldShowRationale();
            result = true;
        } else {
            Logger2.log("FILE", "handleFileLink single fail: " + externalUri);

            Toast.makeText(DatabaseManagerActivity.this, "Failed to install database from file", Toast.LENGTH_LONG).show();
            FeatureFlags.sendEvent(DatabaseManagerActivity.this, "Database", "Install Failed", "Manual External Single Source");
        }

        return result;
    }

    /**
     * Installs each URI on its own, so one failure doesn't stop the rest, then shows one toast of
     * plural counts. Example: 3 URIs with 2 installed and 1 failed give the databases_installed
     * text for 2, a newline, then the databases_failed text for 1, and MainActivity is restarted.
     * An empty array leaves both counts at 0, so the toast text is empty and the method returns
     * false.
     */
    public boolean installFromUris(Uri[] externalUriList) {
        boolean result = false;
        int installSuccessCount = 0;
        int installErrorCount = 0;
        for (Uri externalUri : externalUriList) {
            if (installListFile(externalUri)) {

                FeatureFlags.sendEvent(DatabaseManagerActivity.this, "Database", "Install Success", "Manual External Multiple Source");

                installSuccessCount++;
            } else {
                Logger2.log("FILE", "handleFileLink multiple fail: " + externalUri);

                FeatureFlags.sendEvent(DatabaseManagerActivity.this, "Database", "Install Failed", "Manual External Multiple Source");
                installErrorCount++;
            }
        }

        String installSuccessMsg = "";
        if(installSuccessCount > 0) {
            installSuccessMsg = (getResources().getQuantityString(R.plurals.databases_installed, installSuccessCount, installSuccessCount));
        }

        if(installErrorCount > 0) {
            if(installSuccessCount > 0) {
                installSuccessMsg += "\n";
            }

            installSuccessMsg += (getResources().getQuantityString(R.plurals.databases_failed, installErrorCount, installErrorCount));
        }

        Toast.makeText(DatabaseManagerActivity.this, installSuccessMsg, Toast.LENGTH_LONG).show();

        if(installSuccessCount > 0) {
            shouldShowRationale();
            result = true;
        }

        return result;
    }

    /**
     * Accepts a URI only when its last path segment ends in .list, ignoring case, after a
     * case-sensitive .list.rar suffix is rewritten to .list. Examples: City.list.rar and CITY.LIST
     * pass; City.LIST.RAR fails, since the rewrite misses it and the name still ends in .rar. The
     * rename only feeds this check; the installer gets the original URI and targets filesDir/data.
     * Any exception, including one from a URI with no path segment, yields false.
     */
    private boolean installListFile(Uri externalUri) {
        boolean result = false;
        try {
            String listfileName = externalUri.getLastPathSegment();

            if(listfileName.endsWith(".list.rar")) {
                listfileName = listfileName.replace(".list.rar", ".list");
            }

            if(listfileName.toLowerCase(Locale.ENGLISH).endsWith(".list")) {
                DatabaseInstaller.FileDeleter.install(DatabaseManagerActivity.this, externalUri, getFilesDir().getAbsolutePath() + "/data", null);
                result = true;
            }
        } catch (Exception error) {
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back: {
                onBackPressed();
                break;
            }

            case R.id.button_update_all: {
                // Scrolls to the top first so layout positions counted from 0 line up with the
                // start of databases.
                recyclerView.smoothScrollToPosition(0);
                recyclerView.requestLayout();
                // j walks layout positions of bound rows and advances with i until a position has
                // no holder.
                int j = 0;

                for (int i = 0; i < databases.size(); i++) {
                    AppUpdateInfo db = databases.get(i);
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(j);
                    // On a miss j restarts at 0, a scroll toward entry i is started, and the
                    // lookup at position 0 is retried; if that also finds nothing the loop stops.
                    // smoothScrollToPosition only starts an animated scroll, so the retry sees the
                    // rows bound before it. Example: with rows 0–4 bound and seven entries,
                    // entries 0–4 use positions 0–4, and at i = 5 the holder at position 0 is
                    // fetched again if still bound.
                    if (holder == null) {
                        j = 0;
                        recyclerView.smoothScrollToPosition(i);
                        v.getRootView().requestLayout();
                        holder = recyclerView.findViewHolderForLayoutPosition(j);
                        if (holder == null) {
                            break;
                        }
                    }
                    j++;

                    // Rows in status 3, 4 or 6 get their action button clicked as if tapped; other
                    // rows get no click.
                    switch(((DatabaseAdapter.DatabaseItemViewHolder) holder).item.statusCode()) {
                        case 4:
                        case 6:
                        case 3: {
                            ((DatabaseAdapter.DatabaseItemViewHolder) holder).actionButton.performClick();
                            break;
                        }
                        default: {
                            ((DatabaseAdapter.DatabaseItemViewHolder) holder).item.statusText();
                        }
                    }
                }

                break;
            }
            default: {
            }
        }
    }

    /**
     * Raw AsyncTask holding the outer activity directly: a spinner dialog shows while
     * UpdateListParser fetches on a background thread, and onPostExecute merges, sorts and
     * refreshes on the main thread.
     */
    final class DatabaseLoadTask extends AsyncTask {
        private DatabaseManagerActivity activity = DatabaseManagerActivity.this;
        private ProgressDialog progressDialog;

        @Override
        protected final Object doInBackground(Object[] params) {
            UpdateListParser parser = new UpdateListParser();
            AppUpdateInfo currentStatus = null;
            ArrayList<AppUpdateInfo> availabledbs;

            // Passes a null current status and the id from FeatureFlags.getUuidEmail;
            // onPostExecute treats a null or empty result as a failed load.
            availabledbs = parser.fetchUpdates(activity, currentStatus, FeatureFlags.getUuidEmail(activity));

            return availabledbs;
        }

        @Override
        protected final void onProgressUpdate(Object[] values) {
            // literally do nothing
            return;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // creating progress dialog
            progressDialog = new ProgressDialog(activity);
            // updating the message displayed to the user
            progressDialog.setMessage(activity.getString(R.string.database_loading));

            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Cancelable, so the user can close the dialog; no cancel listener is set, so the load
            // keeps running.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected final void onPostExecute(Object objectV) {
            ArrayList<AppUpdateInfo> availabledbs = (ArrayList<AppUpdateInfo>) objectV;
            // A failed load still falls through: merging null returns the current list unchanged,
            // so the store's entries stay on screen.
            if ((availabledbs == null || availabledbs.isEmpty())) {
                Toast.makeText(activity, activity.getString(R.string.database_list_failed), Toast.LENGTH_LONG).show();
            }

            // merge the fetched list into the current one
            activity.databases = mergeDatabases(availabledbs, activity.databases);

            DatabaseAdapter adapter = activity.adapter;
            // items is static on DatabaseAdapter and now refers to the same object as
            // activity.databases, so this sort also reorders the list onClick walks.
            DatabaseAdapter.items = activity.databases;
            Collections.sort(DatabaseAdapter.items, new ContactSortComparator(adapter.activity));
            activity.adapter.notifyDataSetChanged();

            // The locations named by the start's re-download offer are downloaded once the list is in.
            if (activity.dbListToDownload != null) {
                List<String> named = Arrays.asList(activity.dbListToDownload);
                for (AppUpdateInfo db : activity.databases) {
                    // Matching is exact string equality between the requested names and each
                    // entry's name.
                    if (named.contains(db.name)) new DatabaseDownloadTask(activity, null, db).execute();
                }
            }

            // The dialog is dismissed whenever it is still showing, including while finishing, but
            // not once the activity is destroyed and its window gone.
            if (progressDialog != null && progressDialog.isShowing() && !activity.isDestroyed()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Updates currentList in place and returns it. Each fetched entry refreshes the first current
     * entry equal to it by AppUpdateInfo.equals; unmatched ones are appended only after the loop,
     * so they are never compared with later fetched entries. Example: current [A, B], fetched [B',
     * C] with B' equal to B gives B refreshed, then [A, B, C]. A null or empty updatedList returns
     * currentList untouched; a null currentList with a non-empty update throws.
     */
    public static ArrayList<AppUpdateInfo> mergeDatabases(ArrayList<AppUpdateInfo> updatedList, ArrayList<AppUpdateInfo> currentList) {
        ArrayList<AppUpdateInfo> unprocessed = new ArrayList<>();
        ArrayList<AppUpdateInfo> dbList = currentList;

        if (updatedList != null && updatedList.size() > 0) {
            for (AppUpdateInfo toMerge : updatedList) {
                boolean handled = false;
                for (AppUpdateInfo old : dbList) {
                    handled = mergeEntry(toMerge, old);
                    if (handled) break;
                }

                if(!handled) {
                    unprocessed.add(toMerge);
                }
            }

            dbList.addAll(unprocessed);
        }

        return dbList;
    }

    /**
     * When equal by AppUpdateInfo.equals, copies the fetched codes, versions, mirror, notes and
     * install path into old, keeping old's identity so references held elsewhere see the update.
     */
    private static boolean mergeEntry(AppUpdateInfo toMerge, AppUpdateInfo old) {
        if (old.equals(toMerge)) {
            old.currentCode = toMerge.currentCode;
            old.minCode = toMerge.minCode;
            old.latestVersion = toMerge.latestVersion;
            old.latestCode = toMerge.latestCode;
            old.version = toMerge.version;
            old.mirror = toMerge.mirror;
            old.minVersion = toMerge.minVersion;
            old.releaseNotes = toMerge.releaseNotes;
            old.installPath = toMerge.installPath;

            // totalBytes only grows: old 500 with fetched 300 stays 500, while fetched 800 becomes
            // 800.
            if(old.totalBytes < toMerge.totalBytes) {
                old.totalBytes = toMerge.totalBytes;
            }

            return true;
        } else {
            return false;
        }
    }
}

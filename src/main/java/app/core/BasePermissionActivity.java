package app.core;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;

public abstract class BasePermissionActivity extends BaseActivity2 {

    public boolean permissionsRequested = false;
    public boolean overlayRequested = false;
    public boolean optionalRequested = false;
    private final int permissionRequestCode = 3001;
    private final int overlayRequestCode = 3101;

    public BasePermissionActivity() {
        super();
    }

    /**
     * Maps each permission name to the string resource of its rationale. A null or empty map
     * resolves at once with nothing denied.
     */
    public abstract ArrayMap<String, Integer> getPrimaryPermissions();

    public abstract ArrayMap<String, Integer> getSecondaryPermissions();

    /**
     * Kicks off the actual permission request sequence for the provided set of permissions
     * @param permissions A map of permission codes to the string resource of the permission rationale
     * @param permitCode An integer for the permission group we are dealing with, so we can check
     *                   for rationale and give users a dialog for re-requesting the permission
     */
    public final void requestPermissions(ArrayMap<String, Integer> permissions, int permitCode) {
        // Below API 23 there is nothing to request at runtime, so the group resolves at once with
        // a null denied list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onPermissionsResolved(permitCode, null);
        } else if (permissions == null || permissions.size() == 0) {
            onPermissionsResolved(permitCode, null);
        } else {
            ArrayList<String> needed = new ArrayList<String>();
            ArrayList<String> shouldRequest = new ArrayList<String>();
            ArrayList<Integer> required = new ArrayList<>();
            for (String perm : permissions.keySet()) {
                if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                    needed.add(perm);
                }
            }
            String[] perms = needed.toArray(new String[0]);
            for (String perm : perms) {
                // Rationales are kept unique by string resource, so permissions that share a
                // rationale show only one bullet.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm)
                        && !required.contains(permissions.get(perm))) {
                    required.add(permissions.get(perm));
                    shouldRequest.add(getString(permissions.get(perm)));
                }
            }
            // For code 2, shouldShowRationale() also bumps the stored request count when it
            // returns true. It runs only when the left side holds, and may run again in the next
            // branch.
            if (shouldRequest.size() > 0 && (permitCode != 2 || shouldShowRationale())) {
                StringBuilder message = new StringBuilder();
                for (int i = 0; i < shouldRequest.size(); i++) {
                    message.append("\u2022 ").append(shouldRequest.get(i)).append("\n\n");
                }
                MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(this);
                String continueText = "Continue";
                // The button text is looked up by resource name at runtime. If no "str_continue"
                // string exists, the literal "Continue" is used.
                int resId = getResources().getIdentifier("str_continue", "string", getPackageName());
                if (resId > 0) {
                    continueText = getString(resId);
                }
                String title = "";
                // Codes other than 1 and 2 get an empty title.
                switch (permitCode) {
                    case 1:
                        title = getString(R.string.permission_rationale_required);
                        break;
                    case 2:
                        title = getString(R.string.permission_recommended);
                        break;
                }
                // Continue requests only the permissions not yet granted. Cancel and back both
                // pass the full permission map to their listeners.
                b.setTitle(title)
                        .setMessage(message.toString())
                        .setOnCancelListener(new PermissionDenialListener(this, permitCode, permissions))
                        .setPositiveButton(continueText, new ChoiceClickListener(this, perms, permitCode))
                        .setNegativeButton(getResources().getString(android.R.string.cancel), new PermissionDenialListener(this, permitCode, permissions));
                b.create().show();
            } else if (needed.size() > 0 && (permitCode != 2 || shouldShowRationale())) {
                ActivityCompat.requestPermissions(this, perms, permitCode);
            } else {
                // The counter is reset only when every secondary permission is already granted,
                // not when asking is merely throttled.
                if (needed.size() == 0 && permitCode == 2) {
                    // All secondary permissions are granted, so reset the request counter
                    FeatureFlags.setStringPref(this, "RequestedPermissionInfo", "0|0");
                }
                onPermissionsResolved(permitCode, null);
            }
        }
    }

    /*
     * Limits how often the secondary permissions are asked for, using a pref of the form count|timestamp:
     * 0|0 -> ask
     * 1|<timestamp> -> ask again once more than 1.21e9 ms (about two weeks) have passed since the timestamp
     * 2 or more -> don't ask again
     * Each time it asks, the count goes up by one and the timestamp is set to now.
     */
    private boolean shouldShowRationale() {
        boolean result = false;
        String temp = FeatureFlags.getStringPref(this, "RequestedPermissionInfo", "0|0");
        String[] requestedPermissions = temp.split("\\|");
        // The pref must be "count|millis" with numeric parts. For example, count 1 with stamp
        // 1000000000 gives true only once the clock passes 2210000000.
        if (requestedPermissions[0].equals("0") || (requestedPermissions[0].equals("1") && System.currentTimeMillis() - Long.parseLong(requestedPermissions[1]) > 1210000000)) {
            result = true;
            temp = String.valueOf(Integer.parseInt(requestedPermissions[0]) + 1) + '|' + System.currentTimeMillis();
            FeatureFlags.setStringPref(this, "RequestedPermissionInfo", temp);
        }
        return result;
    }

    /**
     * Method which gets called automatically once the permission request is complete.  It then
     * returns what permissions were denied, so that appropriate changes can be made to the UI.
     * If no results came back, all permissions of the group are treated as denied.
     * @param requestCode  The request code passed in with the original request
     * @param p  The permissions returned from the request
     * @param results  The grant results for the permissions
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] p, int[] results) {
        // Request codes other than 1 and 2 are ignored. p[i] is read alongside results[i], so both
        // arrays are assumed to have the same length.
        switch (requestCode) {
            case 1:
                if (results == null || results.length == 0) {
                    onPermissionsResolved(1, getPrimaryPermissions().keySet().toArray(new String[0]));
                } else {
                    ArrayList<String> denied = new ArrayList<String>();
                    for (int i = 0; i < results.length; i++) {
                        if (results[i] != PackageManager.PERMISSION_GRANTED) {
                            denied.add(p[i]);
                        }
                    }
                    onPermissionsResolved(1, denied.toArray(new String[0]));
                }
                break;
            case 2:
                if (results == null || results.length == 0) {
                    onPermissionsResolved(2, getSecondaryPermissions().keySet().toArray(new String[0]));
                } else {
                    ArrayList<String> denied = new ArrayList<String>();
                    for (int i = 0; i < results.length; i++) {
                        if (results[i] != PackageManager.PERMISSION_GRANTED) {
                            denied.add(p[i]);
                        }
                    }
                    onPermissionsResolved(2, denied.toArray(new String[0]));
                }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The overlay result is always reported under code 2. It lists SYSTEM_ALERT_WINDOW as
        // denied, or null if overlays are allowed.
        if (requestCode == overlayRequestCode) {
            String[] denied = (!Settings.canDrawOverlays(this)) ? new String[] { "android.permission.SYSTEM_ALERT_WINDOW" } : null;
            onPermissionsResolved(2, denied);
        }
    }

    /**
     * denied is null when no request took place or nothing was denied; otherwise it holds the
     * permission names that were refused.
     */
    public abstract void onPermissionsResolved(int requestCode, String[] denied);
}

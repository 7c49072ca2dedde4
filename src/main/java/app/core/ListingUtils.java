package app.core;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public final class ListingUtils {

    private ListingUtils() {
    }

    /**
     * Permission requests of the view screen. The request code names the action that waits for
     * the answer in ViewActivity.onRequestPermissionsResult: 0 email, 1 export to the phone's
     * contacts, 2/3 call slot 0/1, 7/8 text slot 0/1, 12 read a contacts-app row.
     */
    public static final class SyncScheduler {

        private SyncScheduler() {
        }

        static String[] permissionsFor(int requestCode) {
            switch (requestCode) {
                case 1:
                    return new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
                case 2:
                case 3:
                    return new String[]{Manifest.permission.CALL_PHONE};
                case 12:
                    return new String[]{Manifest.permission.READ_CONTACTS};
                default:
                    // Email and text go through ACTION_SENDTO, which needs no permission.
                    return new String[0];
            }
        }

        /**
         * True when the action's permissions are already granted; otherwise they are requested and
         * the answer arrives in onRequestPermissionsResult under requestCode.
         */
        public static boolean isEnabled(Activity activity, int requestCode) {
            String[] permissions = permissionsFor(requestCode);
            ArrayList<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                return true;
            }
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
            return false;
        }

        /**
         * Runs the action through onRequestPermissionsResult: at once when the permissions are
         * granted, else after the user answers the request.
         */
        public static void start(Activity activity, int requestCode) {
            if (isEnabled(activity, requestCode)) {
                String[] permissions = permissionsFor(requestCode);
                int[] results = new int[Math.max(1, permissions.length)];
                activity.onRequestPermissionsResult(requestCode, permissions, results);
            }
        }
    }
}

package app.core;

import android.view.MenuItem;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.nortetec.elist.main.MainActivity;

import java.util.ArrayList;
import java.util.Map;

/**
 * "Go to location": a list of the locations in the drawer (at most maxShown); choosing one
 * switches to it the same way as choosing it in the drawer.
 */
public final class LocationPopup {

    private LocationPopup() {
    }

    public static void show(final MainActivity activity, int maxShown) {
        final LocationNavigationView navigationView = activity.navigationView;
        if (navigationView == null || navigationView.itemLocations == null) {
            return;
        }
        final ArrayList<MenuItem> items = new ArrayList<>();
        ArrayList<CharSequence> labels = new ArrayList<>();
        for (Map.Entry<MenuItem, AppUpdateInfo> entry : navigationView.itemLocations.entrySet()) {
            if (items.size() >= maxShown) {
                break;
            }
            items.add(entry.getKey());
            labels.add(entry.getKey().getTitle());
        }
        new MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.nav_goToLocation)
                .setItems(labels.toArray(new CharSequence[0]), (dialog, which) -> navigationView.onNavigationItemSelected(items.get(which)))
                .show();
    }
}

/*
 * Extends the navigation drawer so it tracks which location entry is selected. The view registers
 * itself as the selection listener in every constructor and forwards events to a listener stored
 * by the overridden setter. updateLocationMenu builds the location submenu once from a
 * ContactDatabase and maps each item to its entry. Later calls only change which items are checked
 * and visible. selectedLocation is saved and restored with the view's instance state.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.google.android.material.navigation.NavigationView;

import java.util.LinkedHashMap;
import java.util.Map;

public class LocationNavigationView extends NavigationView implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set through the overridden setter. The view itself stays the listener registered with the
     * superclass.
     */
    private OnNavigationItemSelectedListener userListener;
    /**
     * Null until the first updateLocationMenu call. Insertion order follows the database entries,
     * so the first entries are the ones kept visible.
     */
    LinkedHashMap<MenuItem, AppUpdateInfo> itemLocations;
    public String selectedLocation = "";
    public LocationNavigationView(Context context) {
        super(context);
        // Calls the superclass setter, because the overridden one would only store this view as
        // userListener.
        super.setNavigationItemSelectedListener(this);
    }

    public LocationNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setNavigationItemSelectedListener(this);
    }

    public LocationNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setNavigationItemSelectedListener(this);
    }

    @Override
    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.userListener = listener;
    }

    @Override
    public Parcelable onSaveInstanceState() {

        // Wraps the superclass state in a Bundle together with the selected location name.
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putString("selectedLocationCode", selectedLocation);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {

        // Non-Bundle state is passed through unchanged. A missing key keeps the current
        // selectedLocation.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            selectedLocation = bundle.getString("selectedLocationCode", selectedLocation);
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int itemId = item.getItemId();
            int groupId;
        groupId = item.getGroupId();

        // Only real location items update selectedLocation. The More and Manage items are
        // excluded, and items missing from the map are ignored.
        if (groupId == R.id.locationGroup && itemId != R.id.moreLocationsItem && itemId != R.id.manageLocations) {


            AppUpdateInfo itemLocation = itemLocations.get(item);
            if (itemLocation != null) {
                selectedLocation = itemLocation.name;
            }
        }


            // More is handled here and not forwarded: LocationMenuUpdater is posted to run later
            // on the view's queue, and the selection is reported as consumed.
            if (itemId == R.id.moreLocationsItem) {
                post(new LocationMenuUpdater(this, item));
                return true;
            }

        // Every other item is forwarded. Without a listener the selection is reported as not
        // handled.
        if (userListener != null)
            return userListener.onNavigationItemSelected(item);
        else
        return false;
    }

    public final void updateLocationMenu(ContactDatabase database, String lastLocationName) {

        // The submenu is built only once. Later calls reuse the same items and only update their
        // state.
        if (itemLocations == null) {

            int length = 0;

            if (database.entries != null)
            {
                length = database.entries.length;
            }

            itemLocations = new LinkedHashMap<>(length);

            MenuItem locationGroupItem = getMenu().findItem(R.id.locationGroup);
            SubMenu subMenu = locationGroupItem.getSubMenu();
            // Removes any items already in the location group before adding the database entries.
            subMenu.removeGroup(R.id.locationGroup);

            MenuItem item;

                for (int i = 0; i < length; i++) {

                    // Entries that are not available get no menu item.
                    if (!database.entries[i].available) {
                        continue;
                    }

                    // Locations use order 1, while More and Manage use 98 and 99, so those two
                    // stay at the end.
                    item = subMenu.add(R.id.locationGroup,  Menu.NONE, 1, database.getPath(i));
                    item.setIcon(R.drawable.ic_location_on_white_24dp);
                    itemLocations.put(item, database.getEntry(i));
            }


            item = subMenu.add(R.id.locationGroup, R.id.moreLocationsItem, 98, "More");
            item.setIcon(R.drawable.ic_more_horiz_black_24dp);
            item = subMenu.add(R.id.locationGroup, R.id.manageLocations, 99, "Manage Locations…");
            item.setIcon(R.drawable.ic_add_black_24dp);
        }

        MenuItem menuItem;
        String locationName;
        boolean checked;
        int unchecked = 0;
        int invisibleCount = 0;

        for (Map.Entry<MenuItem, AppUpdateInfo> mapEntry : itemLocations.entrySet()) {

            // Show the checked location and up to three others, hide the rest
            menuItem = mapEntry.getKey();
            locationName = mapEntry.getValue().name;

            // Example with five entries where lastLocationName matches the fourth: entries 1 to 3
            // show as unchecked, entry 4 shows checked and entry 5 is hidden. That gives
            // invisibleCount 1. If no name matches, selectedLocation keeps its old value.
            checked = locationName.equals(lastLocationName);
            menuItem.setChecked(checked);

            if (checked) {
                menuItem.setVisible(true);
                selectedLocation = locationName;
            }
            else if (unchecked < 3) {
                            menuItem.setVisible(true);
                            unchecked++;
                        } else {
                menuItem.setVisible(false);
                invisibleCount++;
            }
                    }

        // Exactly one of More or Manage is visible: More when any location is hidden, and Manage
        // when none are.
        getMenu().findItem(R.id.moreLocationsItem).setVisible(invisibleCount > 0);
        getMenu().findItem(R.id.manageLocations).setVisible(invisibleCount == 0);

    }

}

/*
 * Navigation click handler that shows a new HomeFragment in the R.id.swipeRefresh container,
 * closes the start drawer and sets the search bar state to 0.
 */
package app.core;

import android.view.View;

import androidx.core.view.GravityCompat;

import com.nortetec.elist.R;
import com.nortetec.elist.main.MainActivity;

public final class HomeNavListener implements View.OnClickListener {
    private MainActivity activity;
    public HomeNavListener(MainActivity activity) {
		this.activity = activity;
	}
 
	@Override
	public final void onClick(View view) {
		HomeFragment instance = new HomeFragment();
		// commit() schedules the replacement instead of running it at once.
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.swipeRefresh, instance, HomeFragment.getTitle()).commit();
    	// closeDrawer throws when there is no start drawer.
    	this.activity.drawerLayout.closeDrawer(GravityCompat.START);
    	this.activity.setSearchBarState(0);
	}
}

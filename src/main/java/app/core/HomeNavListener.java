package app.core;

import android.view.View;

import com.nortetec.elist.R;
import com.nortetec.elist.main.MainActivity;

public final class HomeNavListener implements View.OnClickListener {
    private MainActivity activity;
    /**
     * Holds the activity so the click can reach its fragment manager and drawer.
     */
    public HomeNavListener(MainActivity activity) {
		this.activity = activity;
	}
 
	/**
	 * Each click builds a new HomeFragment, replaces the swipeRefresh container with it, then
	 * closes the drawer. The transaction is committed before the drawer lookup, so a missing
	 * drawer still leaves Home shown, but the search bar state is not reset.
	 */
	@Override
	public final void onClick(View view) {
		HomeFragment instance = new HomeFragment();
		AdapterContext mgr = activity.getSupportFragmentManager();
		FragmentTransactionOps transactions =  new FragmentTransactionImpl(mgr);
		transactions.replace(R.id.swipeRefresh, instance, HomeFragment.getTitle(), 2);
        transactions.commit();
    	DrawerLayoutCompat drawer = this.activity.drawerLayout;
    	View drawerView = drawer.findDrawerWithGravity(8388611);
    	// closeDrawer needs a real drawer view, so a null lookup is turned into an exception.
    	if (drawerView != null) 
			drawer.closeDrawer(drawerView);
    	else
    		throw new IllegalArgumentException("No drawer view found with gravity LEFT");
    	this.activity.setSearchBarState(0);
	}
}

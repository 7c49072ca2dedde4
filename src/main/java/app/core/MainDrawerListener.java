/*
 * Extends the toolbar drawer toggle so that the navigation menu is refreshed from the activity's
 * current state as the drawer starts to open. It reads the activity's drawer, navigation view,
 * locations and focus. It creates the TipManager and MagazineHeaderLoader singletons when they are
 * still null and then uses them.
 */
package app.core;

import android.content.Context;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetec.elist.R;
import com.nortetec.elist.main.MainActivity;

public final class MainDrawerListener extends ActionBarDrawerToggle {
    private MainActivity activity;

    public MainDrawerListener(MainActivity outerActivity, MainActivity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
        // The two string resources are the descriptions the toggle announces for opening and
        // closing.
        super(activity, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        this.activity = outerActivity;
    }

    @Override
    public final void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
    }

    @Override
    public final void onDrawerStateChanged(int newState) {
        View view;
        boolean isEnabled;
        MenuItem loginMenuItem;
        MenuItem logoutMenuItem;
        // 2 is DrawerLayout's settling state, and together with the left drawer not yet being
        // open, this block runs while the drawer moves toward open.
        if (newState == 2) {
            if (!this.activity.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                view = this.activity.getCurrentFocus();
                InputMethodManager imm;
                // The keyboard is hidden only when some view holds focus, because the window token
                // comes from that view.
                if (view != null) {
                    imm = (InputMethodManager) this.activity.getSystemService("input_method");
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                if (TipManager.instance == null) {
                    TipManager.instance = new TipManager(this.activity);
                }
                TipManager tm = TipManager.instance;
                tm.showTip(this.activity, 5, this.activity.navigationView, false);
                ContactFile cf = this.activity.getCurrentLocation(false);
                // Marks the current location's database name in the menu, or none when there is no
                // current location.
                this.activity.navigationView.updateLocationMenu(this.activity.locations, cf==null?null:cf.dbName);
                isEnabled = false;
                // A non-empty confirmed login value counts as logged in and swaps the visible,
                // enabled login item for the logout item.
                String cv = FeatureFlags.getLoginConfirmed();
                if(!"".equals(cv))
                    isEnabled = true;
                loginMenuItem = this.activity.navigationView.getMenu().findItem(R.id.nav_login);
                logoutMenuItem = this.activity.navigationView.getMenu().findItem(R.id.nav_logout);
                loginMenuItem.setVisible(!isEnabled);
                loginMenuItem.setEnabled(!isEnabled);
                logoutMenuItem.setVisible(isEnabled);
                logoutMenuItem.setEnabled(isEnabled);
                MenuItem favoritesChecker = this.activity.navigationView.getMenu().findItem(R.id.nav_favorites);
                Context bContext = this.activity.getApplicationContext();
                if(MagazineHeaderLoader.instance == null && bContext != null)
                    MagazineHeaderLoader.instance = new MagazineHeaderLoader(bContext.getApplicationContext());
                // Favorites stays hidden while the loader has no notification sections.
                boolean fl = MagazineHeaderLoader.instance.notificationSections.size() == 0;
                favoritesChecker.setVisible(!fl);
                this.activity.navigationView.getMenu().findItem(R.id.nav_helloworld);
                // Scrolls the navigation list back to the top and focuses its first row, so each
                // opening starts at the first entry.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager)((RecyclerView) this.activity.navigationView.getChildAt(0)).getLayoutManager();
                linearLayoutManager.scrollToPositionWithOffset(0, 0);
                View rv = (View)linearLayoutManager.getChildAt(0);
                rv.requestFocus();
                FeatureFlags.sendEvent(this.activity.getBaseContext(), "Menu", "Shown",  null);
            }
        }
        // Called for every state so the toggle keeps its own drawer handling.
        super.onDrawerStateChanged(newState);
    }
}

package app.core;

import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

import com.nortetec.elist.main.MainActivity;

/**
 * The search action of the home screen: a submitted query searches all locations; typing alone
 * starts nothing.
 */
final class HomeSearchQueryListener implements SearchView.OnQueryTextListener {
    private final HomeFragment fragment;
    private final MenuItem menuItem;

    HomeSearchQueryListener(HomeFragment fragment, MenuItem menuItem) {
        this.fragment = fragment;
        this.menuItem = menuItem;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        ((MainActivity) fragment.getActivity()).startSearch(query, true, "all");
        menuItem.collapseActionView();
        return true;
    }
}

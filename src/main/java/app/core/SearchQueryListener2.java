/*
 * Hands a submitted search query to the hosting MainActivity along with the fragment's typed-text
 * state, then collapses the search action view. Text changes are left to the SearchView's default
 * handling.
 */
package app.core;

import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

import com.nortetec.elist.main.MainActivity;

// search submit listener
final class SearchQueryListener2 implements SearchView.OnQueryTextListener {

    private ListFragment listFragment;
    private MenuItem menuItem;

    SearchQueryListener2(ListFragment listFragment, MenuItem menuItem) {
        this.listFragment = listFragment;
        this.menuItem = menuItem;
    }

    @Override
    final public boolean onQueryTextChange(String query) {
        return false;
    }

    @Override
    final public boolean onQueryTextSubmit(String query) {

        ((MainActivity) this.listFragment.getActivity()).startSearch(query, false, this.listFragment.clearSearchText.typed);
        // Returning true marks the submit as handled.
        this.menuItem.collapseActionView();
        return true;

    } //! onQueryTextSubmit
}

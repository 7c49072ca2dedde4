/*
 * Filters the owner FilterView through the same applySearchQuery call on every text change and on
 * submit, and returns true to mark each event handled.
 */
package app.core;

import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

final class SearchQueryListener implements SearchView.OnQueryTextListener {
    private FilterView owner;

    SearchQueryListener(FilterView owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        Logger2.debug("onQueryTextSubmit", query);
        this.owner.applySearchQuery(query);
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String query) {
        Logger2.debug("onQueryTextChange", query);
        this.owner.applySearchQuery(query);
        // On the first typed character, if the magazine's filters already hide some items, a long
        // toast warns that those filters also limit the search.
        if(query.length() == 1 && this.owner.magazine.items.size() > this.owner.magazine.filteredItems.size()) {
            Toast.makeText(this.owner.getContext(), "Filters are also applied to this search.", 1).show();
        }

        return true;
    }
}

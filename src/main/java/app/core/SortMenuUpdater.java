/*
 * Refreshes the filter UI after the owning FilterView's data changes. It does nothing once the
 * view is gone or the activity is finishing. With no items it shows a long toast saying there are
 * no entries. Otherwise it shows the filter menu item only when there are visible filters, refills
 * the collapsed filter list, and posts a MenuRefreshRunnable to run after this call returns.
 */
package app.core;

import android.os.Handler;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class SortMenuUpdater extends UpdateCallback {
    final FilterView owner;

    SortMenuUpdater(FilterView filterView) {
        owner = filterView;
    }

    @Override
    public final void update() {
        // Both guards are needed because getView() returns null after the fragment's view is
        // destroyed, and touching views of a finishing activity serves no purpose.
        if (owner.getView() != null && !owner.getActivity().isFinishing()) {
            if (owner.magazine.items.isEmpty()) {
                // The duration value 1 is Toast.LENGTH_LONG.
                Toast.makeText(owner.getContext(), owner.getString(R.string.filter_no_entries), 1).show();
            }
            else {
                if (owner.filterMenuItem != null) {
                    MenuItem menuItem = owner.filterMenuItem;
                    FilterView filterView = owner;
                    List arrayList = new ArrayList(filterView.magazine.visibleFilters);
                    Collections.sort(arrayList);
                    FilterView filterView2 = owner;
                    List copy = new ArrayList(filterView2.magazine.visibleFilters);
                    Collections.sort(copy);
                    // The menu item is visible exactly when visibleFilters is non-empty; sorting
                    // the copy does not change whether it is empty.
                    menuItem.setVisible(!copy.isEmpty());
                }
                owner.fillCollapsedFilterList2(owner.getView());
                // new Handler() binds to the calling thread's Looper, so this call needs a thread
                // that has one, such as the main thread.
                new Handler().post(new MenuRefreshRunnable(this));
            }
        }
    }
}

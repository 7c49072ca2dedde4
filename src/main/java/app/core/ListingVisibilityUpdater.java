/*
 * Chooses whether a ListingsFragment shows its top list, bottom list or empty view from its result
 * counts and scroll offset, acting only while its activity is present, not finishing, and the
 * fragment is not hidden.
 */
package app.core;

import android.view.View;

final class ListingVisibilityUpdater implements Runnable {

    private ListingsFragment fragment;

    ListingVisibilityUpdater(ListingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if(fragment.getActivity() != null && !fragment.getActivity().isFinishing() && !fragment.isHidden()) {
            // Top results at offset zero or below: under two rows hides the top list, otherwise it
            // expands only at offset exactly 0; a positive offset changes nothing.
            if(fragment.scrollOffset <= 0 && fragment.topCount > 0) {
                if(fragment.topList.getCount() < 2) {
                    fragment.topList.setVisibility(View.GONE);
                } else if(fragment.scrollOffset == 0) {
                    ListingsFragment.expand(fragment.topList);
                }
            } else if(fragment.topCount <= 0 && fragment.bottomCount > 0) {
                if(fragment.bottomList.getVisibility() == View.VISIBLE) {
                    if(fragment.bottomList.getCount() < 2) {
                        fragment.bottomList.setVisibility(View.GONE);
                    } else if (fragment.scrollOffset == 0) {
                        ListingsFragment.expand(fragment.bottomList);
                    }

                    // The top list is hidden only when the bottom list was visible.
                    fragment.topList.setVisibility(View.GONE);
                }
            } else if(fragment.getActivity() != null && !fragment.getActivity().isFinishing() && !fragment.isHidden()) {
                // With neither list having results, the empty view expands and both lists are
                // hidden.
                if(fragment.bottomCount <= 0 && fragment.topCount <= 0) {
                    ListingsFragment.expand(fragment.emptyView);
                    fragment.bottomList.setVisibility(View.GONE);
                    fragment.topList.setVisibility(View.GONE);
                }
            }
        }

    }
}

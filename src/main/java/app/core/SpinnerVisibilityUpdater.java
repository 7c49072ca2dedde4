package app.core;

import android.view.View;

/**
 * Restores the yellow pages category spinners when the list screen comes back: a second or
 * third spinner shows only while its parent has a category chosen and it offers a choice.
 */
final class SpinnerVisibilityUpdater implements Runnable {
    private final ListFragment fragment;

    SpinnerVisibilityUpdater(ListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing() || fragment.isHidden()) {
            return;
        }
        update(fragment.secondSpinner, fragment.firstSpinner);
        update(fragment.thirdSpinner, fragment.secondSpinner);
    }

    private static void update(CategorySpinner spinner, CategorySpinner parent) {
        boolean shown = parent.getVisibility() == View.VISIBLE && parent.selectedIndex > 0
                && spinner.adapter != null && spinner.adapter.getCount() > 1;
        spinner.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}

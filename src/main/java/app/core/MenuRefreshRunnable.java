package app.core;

import androidx.fragment.app.FragmentActivity;

/**
 * Rebuilds the options menu of the section's screen once its items are loaded, so the filter
 * entry shows when there are filters.
 */
final class MenuRefreshRunnable implements Runnable {
    private SortMenuUpdater updater;

    MenuRefreshRunnable(SortMenuUpdater updater) {
        this.updater = updater;
    }

    @Override
    public final void run() {
        FragmentActivity activity = updater.owner.getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }
}

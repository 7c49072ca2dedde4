/*
 * A callback whose update reloads the home fragment's sections from the given preferences; the
 * fragment must be attached to a BaseActivity2 at that point, or the cast fails.
 */
package app.core;

import android.content.SharedPreferences;

final class PreferencesApplier extends UpdateCallback {
    private HomeFragment fragment;
    private SharedPreferences preferences;

    PreferencesApplier(HomeFragment fragment, SharedPreferences preferences) {
        this.fragment = fragment;
        this.preferences = preferences;
    }

    @Override
    public final void update() {
        HomeFragment.loadSections(this.fragment, (BaseActivity2) this.fragment.getActivity(), this.preferences);
    }
}

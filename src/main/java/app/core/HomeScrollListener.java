package app.core;

import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Scrolling the home screen folds the activity's app bar away, and scrolling back to the top
 * unfolds it again.
 */
final class HomeScrollListener implements View.OnScrollChangeListener {
    private final HomeFragment fragment;

    HomeScrollListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (fragment.getActivity() == null || scrollY == oldScrollY) {
            return;
        }
        AppBarLayout appBar = fragment.getActivity().findViewById(R.id.appbar);
        if (appBar != null) {
            appBar.setExpanded(scrollY == 0);
        }
    }
}

package app.core;

import android.view.View;

/**
 * Posted by DetailsFragment once its view is built: when the view has been laid out, the
 * fragment's enter transition (the shared image) may run.
 */
final class LayoutRunnable implements Runnable {
    private DetailsFragment fragment;
    private View view;

    LayoutRunnable(DetailsFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public final void run() {
        fragment.startPostponedEnterTransition();
    }
}

package app.core;

final class ViewSetupRunnable implements Runnable {
    private AppContext activity;

    ViewSetupRunnable(AppContext appContext) {
        activity = appContext;
    }

    @Override
    public final void run() {
        AppContext appContext = activity;
        // The overlay is built on the window's root view.
        appContext.badgeOverlay = new BadgeOverlay(appContext.getWindow().getDecorView().getRootView());

        // Three size changes in sequence, each starting from the previous value, then the overlay
        // is switched on last.
        activity.badgeOverlay.onDimensionsChanged(0, 1);
        activity.badgeOverlay.onDimensionsChanged(1, 2);
        activity.badgeOverlay.onDimensionsChanged(2, 3);

        activity.badgeOverlay.onToggle(true);
    }
}

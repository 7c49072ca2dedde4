/*
 * Creates the badge overlay on the activity's root view and then configures it.
 */
package app.core;

final class ViewSetupRunnable implements Runnable {
    private BaseActivity2 activity;

    ViewSetupRunnable(BaseActivity2 appContext) {
        activity = appContext;
    }

    @Override
    public final void run() {
        BaseActivity2 appContext = activity;
        // The controller must be stored on the activity first, because the calls below reach it
        // through activity.badgeOverlay.
        appContext.badgeOverlay = new BadgeOverlayController(appContext.getWindow().getDecorView().getRootView());

        activity.badgeOverlay.onDimensionsChanged(0, 1);
        activity.badgeOverlay.onDimensionsChanged(1, 2);
        activity.badgeOverlay.onDimensionsChanged(2, 3);

        activity.badgeOverlay.onToggle(true);
    }
}

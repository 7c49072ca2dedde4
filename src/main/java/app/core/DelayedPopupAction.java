package app.core;

/**
 * Runs 5 s after ShowPopupTask has shown the database's HTML popup: from then on a touch outside
 * the popup closes it too, not only its close button.
 */
final class DelayedPopupAction implements Runnable {
    private ShowPopupTask task;

    DelayedPopupAction(ShowPopupTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        if (task.owner.popupWindow != null && task.owner.popupWindow.isShowing()) {
            task.owner.popupWindow.setOutsideTouchable(true);
            task.owner.popupWindow.update();
        }
    }
}

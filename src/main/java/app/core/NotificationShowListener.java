package app.core;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Records that the release notes dialog of NotificationTipRunnable was shown.
 */
final class NotificationShowListener implements DialogInterface.OnShowListener {
    private final NotificationTipRunnable runnable;

    NotificationShowListener(NotificationTipRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        FeatureFlags.sendEvent(((Dialog) dialog).getContext(), "What's New", "Shown", null);
    }
}

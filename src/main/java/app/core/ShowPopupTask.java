package app.core;

import android.os.Handler;
import android.view.View;

final class ShowPopupTask implements Runnable {
    private View anchorView;
    final PopupHolder owner;

    ShowPopupTask(PopupHolder popupHolder, View view) {
        owner = popupHolder;
        anchorView = view;
    }

    @Override
    public final void run() {
        // Gravity 17 is Gravity.CENTER, so the popup is centered in the anchor's window.
        owner.popupWindow.showAtLocation(anchorView, 17, 0, 0);
        // The Handler uses the calling thread's Looper, and DelayedPopupAction runs 5 seconds
        // later.
        new Handler().postDelayed(new DelayedPopupAction(this), 5000);
    }
}

/*
 * Handles handler messages whose what is 1 as a long-press event. When the owning ClickableView
 * still has a longPressTarget, it makes the ClickableView.access$3500 and access$6100 calls on
 * that view, fires performLongClick, and then calls access$3200.
 */
package app.core;

import android.os.Handler;
import android.os.Message;

final class LongPressCallback implements Handler.Callback {
    private ClickableView owner;

    LongPressCallback(ClickableView clickableView) {
        owner = clickableView;
    }

    @Override
    public final boolean handleMessage(Message message) {
        if (message.what == 1) {
            if (owner.longPressTarget != null) {
                ClickableView.access$3500(owner);
                ClickableView.access$6100(owner, owner.longPressTarget);
                owner.performLongClick();
                ClickableView.access$3200(owner);
            }
        }
        // Returns true for every message, including those with other what values, so no other
        // handling runs for messages delivered here.
        return true;
    }
}

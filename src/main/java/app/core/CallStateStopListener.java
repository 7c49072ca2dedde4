/*
 * Listens for phone call-state changes and stops the PopupHost service once the state becomes 0,
 * the idle state; any exception thrown by stopSelf is swallowed.
 */
package app.core;

import android.telephony.PhoneStateListener;

final class CallStateStopListener extends PhoneStateListener {
    private PopupHost service;

    CallStateStopListener(PopupHost callerIdService) {
        service = callerIdService;
    }

    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        if (state == 0) {
            try {
                service.stopSelf();
            }
            catch (Exception e) {
            }
        }
    }
}

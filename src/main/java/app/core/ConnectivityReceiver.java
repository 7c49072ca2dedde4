/*
 * Reacts to connectivity broadcasts by refreshing the monitor's shared connected flag, and acts
 * further only when the state changes to connected, while holding the lock on the listener pair's
 * first element. It then collapses each tracked request that reports neither children nor
 * visibility, and either resets it at once or, while the tracker is paused, queues it in
 * pendingRequests.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

final class ConnectivityReceiver extends BroadcastReceiver {
    private ConnectivityMonitor monitor;

    ConnectivityReceiver(ConnectivityMonitor connectivityMonitor) {
        this.monitor = connectivityMonitor;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Saving the old value first means a repeated broadcast with an unchanged state does
        // nothing.
        boolean wasConnected = monitor.connected;
        monitor.connected = ConnectivityMonitor.isConnected(context);
        if (wasConnected != monitor.connected) {
            Log.isLoggable("ConnectivityMonitor", 3);
            ResponsePair listenerAndRequestTracker = monitor.listener;
            if (monitor.connected) {
                synchronized (listenerAndRequestTracker.first) {
                    RequestTracker requestTracker = listenerAndRequestTracker.second;
                    for (Expandable dataAndUriPair : (ArrayList<Expandable>) CollectionUtil.copyOf(requestTracker.requests)) {
                        if (!dataAndUriPair.hasChildren() && !dataAndUriPair.isVisible()) {
                            dataAndUriPair.collapse();
                            if (!requestTracker.paused) {
                                dataAndUriPair.reset();
                            } else {
                                requestTracker.pendingRequests.add(dataAndUriPair);
                            }
                        }
                    }
                }
            }
        }
    }
}

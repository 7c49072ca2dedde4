/*
 * Bridges a bound service to the shared AppSession: connecting stores a Messenger over the binder
 * and sets a flag, and disconnecting resets both.
 */
package app.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

final class AdServiceConnection implements ServiceConnection {
    private AppSession client;

    AdServiceConnection(AppSession client) {
        this.client = client;
    }

    @Override
    public final void onServiceConnected(ComponentName comp, IBinder binder) {
        this.client.terminated = true;
        this.client.messenger = new Messenger(binder);
    }

    @Override
    public final void onServiceDisconnected(ComponentName comp) {
        this.client.terminated = false;
        // Drops the messenger so no binder from the lost connection is kept in the session.
        this.client.messenger = null;
    }
}

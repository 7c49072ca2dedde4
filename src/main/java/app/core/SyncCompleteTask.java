/*
 * Runnable that finishes a sync: it logs completion, shows a short toast when the owner asks for
 * one, clears the shared syncing flag and drops the stored SyncControllerSpeed timing point.
 */
package app.core;

import android.widget.Toast;

final class SyncCompleteTask implements Runnable {
    private SyncThread owner;

    SyncCompleteTask(SyncThread owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Logger2.log("SyncControllerTag", "Sync completed.");
        if (this.owner.showToast) {
            Toast.makeText(this.owner.syncState.context, "Sync complete.", Toast.LENGTH_SHORT).show();
        }
        this.owner.syncState.syncing = false;

        // The removal is guarded so the map changes only when the point exists.
        if (StartupTimings.Registry.points.get("SyncControllerSpeed") != null) {
            StartupTimings.Registry.points.remove("SyncControllerSpeed");
        }
    }
}

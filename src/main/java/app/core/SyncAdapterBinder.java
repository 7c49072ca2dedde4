package app.core;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

/**
 * The contacts sync adapter of the Smartlist account that SyncService hands to the system. A
 * system sync runs the same contact sync as the app's own, and waits for it to end.
 */
public final class SyncAdapterBinder extends AbstractThreadedSyncAdapter {

    public SyncAdapterBinder(Context context) {
        super(context, true);
    }

    @Override
    public final void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, android.content.SyncResult syncResult) {
        Logger2.log("sync", "onPerformSync " + account);
        if (SyncController.instance == null) {
            SyncController.instance = new SyncController(getContext());
        }
        // A sync the user asked for in the settings runs even with AutoSyncEnable off.
        SyncThread syncThread = SyncController.instance.startSync(extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false));
        if (syncThread != null) {
            try {
                syncThread.join();
            } catch (InterruptedException e) {
            }
        }
    }
}

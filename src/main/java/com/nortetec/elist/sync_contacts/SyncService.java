/*
 * Exposes one process-wide sync adapter to the system: onCreate builds it on first creation and
 * onBind hands out its binder.
 */
package com.nortetec.elist.sync_contacts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.core.Logger2;
import app.core.SyncAdapterBinder;

public class SyncService extends Service {
  private static SyncAdapterBinder syncAdapter = null;
  private static final Object syncLock = new Object();

  @Override
  public void onCreate() {
  	Logger2.log("sync", "Sync Service created.");
    // The static field and lock make every instance of the service share one adapter, built at
    // most once.
    synchronized (syncLock) {
      if (syncAdapter == null) {
        syncAdapter = new SyncAdapterBinder(getApplicationContext());
      }
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
  	Logger2.log("sync", "Sync Service binded.");
    // Android runs onCreate before onBind, so the adapter is set here.
    return syncAdapter.getSyncAdapterBinder();
  }
}

package com.nortetec.elist.sync_contacts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import app.core.SyncAuthenticator;

/**
 * Service that hands the account authenticator's binder to the system
 * for the contacts sync account.
 */
public class AuthenticationService extends Service {
	private SyncAuthenticator authenticator;
	@Override
	public void onCreate() {
		Log.isLoggable("AuthenticationSrvc/sync", Log.VERBOSE);

		// One authenticator per service instance; every bind gets the binder of this same object.
		authenticator = new SyncAuthenticator(this);
	}

	@Override
	public void onDestroy() {
		Log.isLoggable("AuthenticationSrvc/sync", Log.VERBOSE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (Log.isLoggable("AuthenticationSrvc/sync", Log.VERBOSE)) {
		}
		// The authenticator is built in onCreate, which the system runs before onBind, so the
		// binder returned here is never from a null field.
		return authenticator.getIBinder();
	}
}

package com.google.android.gms.common.api;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/** Stand-in for Play services' GoogleApiClient (play-services-base): only its callback interfaces. */
public abstract class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}

package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

/** Stand-in for Play services' MapsInitializer (play-services-maps): the services are missing. */
public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}

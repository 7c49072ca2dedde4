package com.google.android.gms.maps.model;

import android.content.Context;

/** Stand-in for Play services' MapStyleOptions (play-services-maps): names the raw style resource. */
public final class MapStyleOptions {
    public final int rawResourceId;

    private MapStyleOptions(int rawResourceId) {
        this.rawResourceId = rawResourceId;
    }

    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        return new MapStyleOptions(resourceId);
    }
}

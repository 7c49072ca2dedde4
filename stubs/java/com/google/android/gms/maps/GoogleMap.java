package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Stand-in for Play services' GoogleMap (play-services-maps). No instance is made without Google's
 * services (MapView never calls back); its calls draw nothing.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;

    private final UiSettings uiSettings = new UiSettings();

    private GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
    }

    public void addMarker(MarkerOptions options) {
    }

    public void setMapType(int type) {
    }

    public void clear() {
    }

    public boolean setMapStyle(MapStyleOptions style) {
        return false;
    }
}

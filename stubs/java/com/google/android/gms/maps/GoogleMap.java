package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Stand-in for Play services' GoogleMap (play-services-maps), made by the MapView stand-in; its
 * calls draw nothing.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;

    private final UiSettings uiSettings = new UiSettings();

    GoogleMap() {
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

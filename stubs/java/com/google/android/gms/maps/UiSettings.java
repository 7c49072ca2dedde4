package com.google.android.gms.maps;

/** Stand-in for Play services' UiSettings (play-services-maps): a map's controls, of a map never shown. */
public final class UiSettings {
    public boolean zoomControlsEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}

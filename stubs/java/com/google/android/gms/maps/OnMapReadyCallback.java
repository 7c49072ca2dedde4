package com.google.android.gms.maps;

/** Stand-in for Play services' OnMapReadyCallback (play-services-maps). Never called: no map is made. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

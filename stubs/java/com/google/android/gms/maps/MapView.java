package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for Play services' MapView (play-services-maps), a renderer: it draws nothing and hands
 * getMapAsync's callback a map that draws nothing, once the view is attached.
 */
public class MapView extends FrameLayout {
    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        post(() -> callback.onMapReady(new GoogleMap()));
    }

    public void onResume() {
    }
}

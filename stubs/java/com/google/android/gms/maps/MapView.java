package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for Play services' MapView (play-services-maps). Without Google's services it renders
 * nothing and never hands out a map, so getMapAsync's callback is not called.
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
    }

    public void onResume() {
    }
}

package com.google.android.gms.analytics;

import java.util.Map;

/** Stand-in for Google Analytics v4's Tracker (play-services-analytics): hits go nowhere. */
public class Tracker {
    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}

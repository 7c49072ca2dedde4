package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Google Analytics v4's Tracker (play-services-analytics): hits are kept in {@link #hits}. */
public class Tracker {
    public final int configResId;
    public final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Keeps the hit, with the current screen name under "&cd". */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) hit.put("&cd", screenName);
        hits.add(hit);
    }
}

package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Analytics (firebase-analytics). Nothing is sent anywhere: events and user
 * properties are kept in memory.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    /** Event names, in order; {@link #eventParams} holds the parameters at the same index. */
    public final List<String> events = new ArrayList<>();
    public final List<Bundle> eventParams = new ArrayList<>();
    public final Map<String, String> userProperties = new LinkedHashMap<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        events.add(name);
        eventParams.add(params == null ? null : new Bundle(params));
    }

    public synchronized void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }
}

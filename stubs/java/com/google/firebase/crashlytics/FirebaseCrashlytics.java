package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Crashlytics (firebase-crashlytics). Nothing is sent anywhere: logs,
 * exceptions and custom keys are kept in memory, whether or not collection is enabled.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public final List<String> logs = new ArrayList<>();
    public final List<Throwable> exceptions = new ArrayList<>();
    public final Map<String, String> customKeys = new LinkedHashMap<>();
    public boolean collectionEnabled;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void log(String message) {
        logs.add(message);
    }

    public synchronized void recordException(Throwable throwable) {
        exceptions.add(throwable);
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}

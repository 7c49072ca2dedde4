package com.google.firebase.crashlytics;

/** Stand-in for Firebase Crashlytics (firebase-crashlytics): logs, exceptions and keys go nowhere. */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
    }

    public void recordException(Throwable throwable) {
    }

    public void setCustomKey(String key, String value) {
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }
}

package com.google.android.gms.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/** Stand-in for Google Analytics v4 (play-services-analytics): nothing is reported or dispatched. */
public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
    }

    public void enableAutoActivityReports(Application application) {
    }

    public void setAppOptOut(boolean optOut) {
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    public void reportActivityStart(Activity activity) {
    }

    public void reportActivityStop(Activity activity) {
    }
}

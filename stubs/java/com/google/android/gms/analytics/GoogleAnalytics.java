package com.google.android.gms.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Analytics v4 (play-services-analytics). Nothing is dispatched: the trackers
 * keep their hits in memory, and activity starts/stops are recorded in {@link #activityReports}.
 */
public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    /** "start:ClassName" / "stop:ClassName", in order. */
    public final List<String> activityReports = new ArrayList<>();
    public int localDispatchPeriod;
    public boolean appOptOut;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
        localDispatchPeriod = seconds;
    }

    public void enableAutoActivityReports(Application application) {
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }

    public synchronized void reportActivityStart(Activity activity) {
        activityReports.add("start:" + activity.getClass().getName());
    }

    public synchronized void reportActivityStop(Activity activity) {
        activityReports.add("stop:" + activity.getClass().getName());
    }
}

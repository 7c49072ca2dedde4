package app.core;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.nortetec.elist.main.MainActivity;

/**
 * Start work of the main screen that can run beside onCreate: reports the activity start to
 * analytics (MainActivity.onStop reports the stop).
 */
public final class BackgroundInitTask implements Runnable {
    private final MainActivity activity;

    public BackgroundInitTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
    }
}

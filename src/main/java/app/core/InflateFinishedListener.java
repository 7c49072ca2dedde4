package app.core;

import android.view.View;
import android.view.ViewGroup;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import com.nortetec.elist.main.MainActivity;

/**
 * Receives the main layout inflated in the background and hands it to the activity's setup.
 */
public final class InflateFinishedListener implements AsyncLayoutInflater.OnInflateFinishedListener {
    private final MainActivity activity;

    public InflateFinishedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInflateFinished(View view, int resid, ViewGroup parent) {
        MainActivity.runSetupUI(activity, view);
    }
}

package app.core;

import com.google.android.material.snackbar.Snackbar;
import com.nortetec.elist.main.MainActivity;

/**
 * Class to provide a callback that reacts to events of a tip snackbar
 *
 * <p>
 * This class records a swiped-away tip and stores which tip to show next.
 * </p>
 */
public final class TipSnackbarCallback extends Snackbar.Callback {
    /**
     * The tip manager that owns this callback
     */
    private TipManager host;

    /**
     * The calling activity
     */
    private MainActivity activity;

    /**
     * The index of the alert that loaded this tip
     */
    private int tipIndex;

    /**
     * The tip to display
     */
    private Tip tip;

    /**
     * Callback to monitor and react to events of a tip snackbar
     *
     * @param host The tip manager that owns this callback
     * @param activity The calling activity
     * @param tipIndex The index of the alert that loaded this tip
     * @param tip The tip to display
     */
    public TipSnackbarCallback(TipManager host, MainActivity activity, int tipIndex, Tip tip)
    {
        this.host = host;
        this.activity = activity;
        this.tipIndex = tipIndex;
        this.tip = tip;
    }

    @Override
    public final void onDismissed(Snackbar transientBottomBar, int event)
    {
        // Only swipe dismissals are recorded; timeouts, action clicks and programmatic dismissals
        // change nothing.
        if (event == Snackbar.Callback.DISMISS_EVENT_SWIPE)
        {
            FeatureFlags.sendEventFull(activity, "Alert", "Dismissed In App",
                    String.valueOf(tipIndex), 0L, tip.name, null);
            // The stored value is the negated index, for example -3 for tip 3, so readers of
            // TipAlertToShow must expect the sign.
            FeatureFlags.setIntPref(activity, "TipAlertToShow",
                    -tipIndex);
        }
    }

    @Override
    public final void onShown(Snackbar sb)
    {
        // Nothing to do when the tip is shown
    }
}

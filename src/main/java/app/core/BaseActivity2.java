package app.core;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the app's AppCompat screens; the AppCompat delegate is reached through
 * getDelegate().
 */
public abstract class BaseActivity2 extends AppCompatActivity {
    /** Badges drawn over the whole window, set up by ViewSetupRunnable. */
    BadgeOverlayController badgeOverlay;
}

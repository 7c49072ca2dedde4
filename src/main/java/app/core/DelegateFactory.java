package app.core;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Applies the theme chosen in the preferences (0 dark, 1 follow the system, 2 light) as the
 * AppCompat night mode of the whole process.
 */
public final class DelegateFactory {

    private DelegateFactory() {
    }

    public static void applyTheme(int theme) {
        switch (theme) {
            case 0:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case 2:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            default:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }
}

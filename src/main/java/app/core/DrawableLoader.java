/*
 * Loads a drawable by first trying UuidHasher.getDrawable, wrapping the context in a ThemedContext
 * when a theme is given. It falls back to the framework Resources when that path is disabled,
 * throws NoClassDefFoundError or reports the resource missing.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

public final class DrawableLoader {
    private static volatile boolean vectorDrawablesEnabled = true;

    public static Drawable getDrawableFromContext(Context context, Context appContext, int resId) {
        return loadDrawable(context, appContext, resId, null);
    }

    public static Drawable getDrawableFromTheme(ResourceContext themedAppContext, int resId, Resources.Theme theme) {
        return loadDrawable(themedAppContext, themedAppContext, resId, theme);
    }

    private static Drawable loadDrawable(Context context, Context appContext, int resId, Resources.Theme theme) {
        try {
            if (vectorDrawablesEnabled) {
                return UuidHasher.getDrawable(theme != null ? new ThemedContext(appContext, theme) : appContext, resId);
            }
        } catch (NoClassDefFoundError e) {
            // The flag is static and volatile, so it stays off for every later call on any thread,
            // and the failing path is tried only once.
            vectorDrawablesEnabled = false;
        } catch (IllegalStateException e) {
            // Rethrown only when both contexts share a package name; otherwise ActivityLauncher
            // loads the drawable from appContext.
            if (context.getPackageName().equals(appContext.getPackageName())) {
                throw e;
            }
            return ActivityLauncher.getDrawable(appContext, resId);
        } catch (Resources.NotFoundException e) {
            // fall back to the framework resources below
        }
        Resources.Theme resolvedTheme = theme != null ? theme : appContext.getTheme();
        Resources resources = appContext.getResources();
        if (Build.VERSION.SDK_INT >= 21) {
            return resources.getDrawable(resId, resolvedTheme);
        }
        return resources.getDrawable(resId);
    }
}

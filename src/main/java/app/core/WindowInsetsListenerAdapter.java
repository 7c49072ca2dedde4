/*
 * Connects the platform insets callback to an InsetsListener: it wraps the incoming WindowInsets
 * in an InsetsSnapshot, calls the listener and unwraps the result.
 */
package app.core;

import android.view.View;
import android.view.WindowInsets;

final class WindowInsetsListenerAdapter implements View.OnApplyWindowInsetsListener {
    final InsetsListener listener;

    WindowInsetsListenerAdapter(InsetsListener insetsListener) {
        listener = insetsListener;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        InsetsSnapshot wrapped = InsetsSnapshot.wrap(windowInsets);
        InsetsSnapshot onApplyWindowInsets = listener.onApplyWindowInsets(view, wrapped);
        // Only a result backed by InsetsSnapshot.PlatformImpl can be handed back to the platform;
        // any other implementation yields null.
        if (onApplyWindowInsets.impl instanceof InsetsSnapshot.PlatformImpl) {
            return ((InsetsSnapshot.PlatformImpl) onApplyWindowInsets.impl).platformInsets;
        }
        return null;
    }
}

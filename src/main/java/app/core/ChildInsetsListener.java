/*
 * Hands incoming window insets to the view it is called for, together with whether the top system
 * inset is positive, then returns the insets with the system window part consumed.
 */
package app.core;

import android.view.View;
import android.view.WindowInsets;

final class ChildInsetsListener implements View.OnApplyWindowInsetsListener {
    final DrawerLayoutCompat insetsView;

    ChildInsetsListener(DrawerLayoutCompat drawerLayout) {
        insetsView = drawerLayout;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        // Must only be installed on a DrawerLayoutCompat, because any other view fails this cast.
        DrawerLayoutCompat layout = (DrawerLayoutCompat) view;
        layout.setChildInsets(windowInsets, windowInsets.getSystemWindowInsetTop() > 0);
        return windowInsets.consumeSystemWindowInsets();
    }
}

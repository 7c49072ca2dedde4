package app.core;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The app's typefaces, loaded from the asset fonts by FeatureFlags.initialize; null before that.
 */
public final class FontHolder {
    public static Typeface bold;
    public static Typeface boldItalic;
    public static Typeface light;
    public static Typeface italic;
    public static Typeface regular;
    public static Typeface semibold;
    public static Typeface semiboldItalic;

    private FontHolder() {
    }

    /**
     * Sets the typeface on the TextViews of the tree: on all of them when viewId is -1, else only
     * on the one with that id. A null typeface (fonts not loaded) changes nothing.
     */
    public static void applyFont(Typeface font, ViewGroup root, int viewId) {
        if (font == null || root == null) return;
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                applyFont(font, (ViewGroup) child, viewId);
            } else if (child instanceof TextView && (viewId == -1 || child.getId() == viewId)) {
                ((TextView) child).setTypeface(font);
            }
        }
    }
}

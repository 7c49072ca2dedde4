package app.core;

import android.view.View;
import android.view.ViewParent;

/**
 * Helpers on the view tree.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    public static final class FocusUtils {
        private FocusUtils() {
        }

        /**
         * True when view is parent itself or lies inside it; false for a null view.
         */
        public static boolean isDescendantOf(View view, View parent) {
            if (view == null || parent == null) {
                return false;
            }
            if (view == parent) {
                return true;
            }
            ViewParent p = view.getParent();
            while (p != null) {
                if (p == parent) {
                    return true;
                }
                p = p.getParent();
            }
            return false;
        }

        /** A 64-bit key for a text (FNV-1a over its chars), used as the geocode cache row id. */
        public static long encode(String text) {
            long hash = 0xcbf29ce484222325L;
            for (int i = 0; i < text.length(); i++) {
                hash ^= text.charAt(i);
                hash *= 0x100000001b3L;
            }
            return hash;
        }
    }
}

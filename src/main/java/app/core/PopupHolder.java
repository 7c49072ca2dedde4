/*
 * Holds a single PopupWindow reference in a package-visible field.
 */
package app.core;

import android.widget.PopupWindow;

public final class PopupHolder
{
    PopupWindow popupWindow;
}

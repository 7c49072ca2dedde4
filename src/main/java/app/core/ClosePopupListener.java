/*
 * Closes the popup window held by the given PopupHolder when the view it is attached to is
 * clicked.
 */
package app.core;

import android.view.View;

final class ClosePopupListener
    implements android.view.View.OnClickListener
{
    private PopupHolder holder;

    ClosePopupListener(PopupHolder popupholder)
    {
        holder = popupholder;
    }

    @Override
    public final void onClick(View view)
    {
        holder.popupWindow.dismiss();
    }
}

package app.core;

import android.view.View;

/**
 * Click handler that dismisses the holder's popup window.
 */
final class PopupDismissListener
    implements android.view.View.OnClickListener
{
    private PopupHolder holder;

    PopupDismissListener(PopupHolder popupholder)
    {
        holder = popupholder;
    }

    @Override
    public final void onClick(View view)
    {
        holder.popupWindow.dismiss();
    }
}

package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ContactInfoReceiver extends BroadcastReceiver
{
    private ContactInfoFragment fragment;

    ContactInfoReceiver(ContactInfoFragment contactinfofragment)
    {
        fragment = contactinfofragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // Handles two actions. Reset scrolls the list to the top, and resize refreshes the list.
        if (!intent.getAction().equals("CONTACTINFOFRAGMENT_RESIZE_ACTION"))
        {
            if (intent.getAction().equals("CONTACTINFOFRAGMENT_RESET_ACTION"))
            {
                fragment.recyclerView.scrollToPosition(0);
                return;
            }
        } else
        {
            boolean flag = intent.getBooleanExtra("CONTACTINFOFRAGMENT_RESIZE_CURRENT_ONLY", false);
            float f = ZoomableViewPager.getDensity();
            // The density value is compared with itself. The list is therefore refreshed only when
            // the current-only extra is false or absent.
            if (!flag || fragment.isVisible() && (int)(1000F * f) != (int)(1000F * f))
            {
                fragment.recyclerView.getAdapter().notifyDataSetChanged();
                return;
            }
        }
    }
}

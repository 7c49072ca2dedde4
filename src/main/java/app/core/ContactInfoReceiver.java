package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ContactInfoReceiver extends BroadcastReceiver
{
    private ContactInfoFragment fragment;
    private float lastDensity;

    ContactInfoReceiver(ContactInfoFragment contactinfofragment)
    {
        fragment = contactinfofragment;
        lastDensity = ZoomableViewPager.getDensity();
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
            // The list is refreshed when the current-only extra is false or absent, or when the
            // fragment is visible and the density has changed since the last refresh.
            if (!flag || fragment.isVisible() && (int)(1000F * f) != (int)(1000F * lastDensity))
            {
                lastDensity = f;
                fragment.recyclerView.getAdapter().notifyDataSetChanged();
                return;
            }
        }
    }
}

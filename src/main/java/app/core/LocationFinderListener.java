/*
 * Takes a single location fix for LocationFinder. On the first update it records how old the fix
 * is relative to the device clock, removes the finder's listener from the finder's
 * LocationManager, and clears that manager so no further fixes arrive. The provider and status
 * callbacks do nothing.
 */
package app.core;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationFinderListener
    implements LocationListener
{
    private LocationFinder finder;

    LocationFinderListener(LocationFinder locationfinder)
    {
        finder = locationfinder;
    }

    @Override
    public final void onLocationChanged(Location location)
    {
        location.getLatitude();
        location.getLongitude();
        // The offset is the current time minus the fix timestamp: a clock of 10000 ms and a fix
        // stamped 9400 ms give 600 ms.
        finder.timeOffset = System.currentTimeMillis() - location.getTime();
        String s = PeriodicTasksScheduler.TAG;
        // The manager may already be null, for example after an earlier fix cleared it, so the
        // null check keeps removeUpdates from being called on null.
        if (finder.locationManager != null)
        {
            finder.locationManager.removeUpdates(finder.listener);
        }
        finder.locationManager = null;
    }

    @Override
    public final void onProviderDisabled(String s)
    {
    }

    @Override
    public final void onProviderEnabled(String s)
    {
    }

    @Override
    public final void onStatusChanged(String s, int i, Bundle bundle)
    {
    }
}

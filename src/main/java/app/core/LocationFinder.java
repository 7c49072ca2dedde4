/*
 * Picks one last-known location across the location providers, and returns null unless fine or
 * coarse location permission is granted. Among fixes no older than two hours, the most accurate
 * one wins. The newest older fix is kept only while no recent fix has been taken. timeOffset is
 * subtracted from each fix's age, which shifts that two-hour window.
 */
package app.core;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import java.util.Iterator;

import androidx.core.content.ContextCompat;

public final class LocationFinder
{
  protected LocationManager locationManager;
  protected LocationFinderListener listener = new LocationFinderListener(this);
  long timeOffset;
  private Criteria criteria = new Criteria();
  private Context context;

  public LocationFinder(Context paramContext)
  {
    this.criteria.setAccuracy(2);
    this.context = paramContext;
  }

  public final Location getBestLocation()
  {
    if ((ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_FINE_LOCATION") != 0) && (ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_COARSE_LOCATION") != 0))
      return null;
    Location localLocation1 = null;
    // Float.MAX_VALUE marks that no recent fix has been chosen yet; the second branch tests for
    // it.
    float f = 3.4028235E+38F;
    long l1 = 9223372036854775807L;
    long l2 = System.currentTimeMillis();
    this.locationManager = ((LocationManager)this.context.getSystemService("location"));
    // getProviders(false) includes disabled providers, so their cached fixes are considered too.
    Iterator localIterator = this.locationManager.getProviders(false).iterator();
    while (localIterator.hasNext())
    {
      Location localLocation2 = this.locationManager.getLastKnownLocation((String)localIterator.next());
      if (localLocation2 != null)
      {
        float f2 = localLocation2.getAccuracy();
        // Age is in milliseconds; for example, now 10,000,000, fix time 4,000,000 and offset 0
        // give 6,000,000, which is inside the 7,200,000 limit.
        long l3 = l2 - localLocation2.getTime() - this.timeOffset;
        // Prefer the most accurate fix of the last two hours, otherwise the newest one
        if ((l3 <= 7200000L) && (f2 < f))
        {
          f = f2;
          l1 = l3;
          localLocation1 = localLocation2;
        }
        else if ((l3 < l1) && (f == 3.4028235E+38F))
        {
          l1 = l3;
          localLocation1 = localLocation2;
        }
      }
    }
    return localLocation1;
  }
}

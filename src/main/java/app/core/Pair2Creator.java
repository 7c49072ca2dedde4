/*
 * A Parcelable.Creator that rebuilds a Pair2 from a Parcel through Pair2's Parcel constructor and
 * allocates Pair2 arrays of the requested size.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

final class Pair2Creator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel in) {
    return new Pair2(in);
  }

  @Override
  public final Object[] newArray(int size) {
    return new Pair2[size];
  }
}

/*
 * Rebuilds ContactHolder objects from a Parcel and allocates ContactHolder arrays of the requested
 * size.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelHolderCreator implements  Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new ContactHolder(parcel);
    }

    @Override
    public final Object[] newArray(int size) { return new ContactHolder[size]; }
}

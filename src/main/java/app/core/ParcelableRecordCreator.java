/*
 * Parcelable creator that rebuilds MagazineSection objects from a parcel and allocates
 * MagazineSection arrays of the requested size.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelableRecordCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new MagazineSection(parcel);
    }

    @Override
    public final Object[] newArray(int i) {
        return new MagazineSection[i];
    }
}

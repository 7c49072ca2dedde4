/*
 * Parcelable creator that rebuilds ImageTemplate objects from a parcel and allocates ImageTemplate
 * arrays of the requested size.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelableObjectCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new ImageTemplate(parcel);
    }

    @Override
    public final Object[] newArray(int i) {
        return new ImageTemplate[i];
    }
}

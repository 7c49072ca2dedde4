/*
 * Parcelable creator that rebuilds ActionButton objects from a Parcel and makes typed ActionButton
 * arrays.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

final class ItemCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return new ActionButton(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return new ActionButton[size];
    }
}

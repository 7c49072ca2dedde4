/*
 * Rebuilds a CString from a parcel, passing null as the second argument, and creates CString
 * arrays of the requested size.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

final class ValueParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new CString(in, null);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CString[size];
    }
}

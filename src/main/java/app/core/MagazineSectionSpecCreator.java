package app.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator that rebuilds MagazineSectionSpec objects from a Parcel.
 */
final class MagazineSectionSpecCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new MagazineSectionSpec(parcel);
	}
    @Override
    public final Object[] newArray(int size) {
        return new MagazineSectionSpec[size];
    }
}

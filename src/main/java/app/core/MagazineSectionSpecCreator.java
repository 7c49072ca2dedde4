/*
 * Parcelable.Creator that rebuilds MagazineSectionSpec objects through their Parcel constructor
 * and allocates typed arrays of them.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

final class MagazineSectionSpecCreator implements Parcelable.Creator<MagazineSectionSpec> {
	@Override
	public final MagazineSectionSpec createFromParcel(Parcel parcel) {
		return new MagazineSectionSpec(parcel);
	}
    @Override
    public final MagazineSectionSpec[] newArray(int size) {
        return new MagazineSectionSpec[size];
    }
}

package app.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator that rebuilds CString.CaseTable objects from a Parcel.
 */
final class OptionsCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new CString.CaseTable(parcel);
	}
    @Override
    public final Object[] newArray(int i) {
        return new CString.CaseTable[i];
    }
}

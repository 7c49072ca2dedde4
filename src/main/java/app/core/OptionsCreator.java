package app.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator that rebuilds ByteSource.Options objects from a Parcel.
 */
final class OptionsCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new ByteSource.Options(parcel);
	}
    @Override
    public final Object[] newArray(int i) {
        return new ByteSource.Options[i];
    }
}

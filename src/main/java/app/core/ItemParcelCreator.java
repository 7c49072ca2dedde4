/*
 * Parcelable.Creator that rebuilds ChunkIndex.IndexRef objects from a Parcel and allocates typed
 * arrays of them.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

final class ItemParcelCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new ChunkIndex.IndexRef(parcel);
	}
    @Override
    public final Object[] newArray(int i) {
        return new ChunkIndex.IndexRef[i];
    }
}

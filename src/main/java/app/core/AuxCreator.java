/*
 * Builds ChunkIndex.IndexEntry objects for the Parcelable system: createFromParcel reads one entry
 * through its Parcel constructor, and newArray allocates a typed array of the requested size.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

final class AuxCreator implements Parcelable.Creator {
    AuxCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new ChunkIndex.IndexEntry(parcel);
    }

    @Override
    public final Object[] newArray(int i) {
        return new ChunkIndex.IndexEntry[i];
    }
}

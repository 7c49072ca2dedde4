package app.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds MagazineIssue objects from a Parcel and sizes arrays of them.
 */
final class EntryParcelCreator implements Parcelable.Creator<MagazineIssue> {
    @Override
    public final MagazineIssue createFromParcel(Parcel parcel) {
        return new MagazineIssue(parcel);
    }

    @Override
    public final MagazineIssue[] newArray(int size) {
        return new MagazineIssue[size];
    }
}

/*
 * Generic two-field holder that Android can parcel, with equality and hashing based on both
 * fields; either field may be null.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

public final class Pair2<F, S> implements Parcelable {
    public static final Parcelable.Creator<Pair2> CREATOR = new Pair2Creator();
    public F first;
    public S second;

    @Override
    public final int describeContents() {
        return 0;
    }

    public Pair2(F f, S s) {
        this.first = f;
        this.second = s;
    }

    /**
     * Matches any Pair2 whose two elements are equal, or both null.
     */
    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof Pair2)) {
            return false;
        }
        Pair2 pairLike = (Pair2) obj;
        boolean z = true;
        if ((pairLike.first == this.first || (pairLike.first != null && pairLike.first.equals(this.first))) && (pairLike.second == this.second || (pairLike.second != null && pairLike.second.equals(this.second)))) {
            return z;
        }
        z = false;
        return z;
    }

    @Override
    public final int hashCode() {
        // Computes 31 times the first hash plus the second, with null counting as 0. For example,
        // hashes 1 and 2 give 33.
        int h = this.first == null ? 0 : this.first.hashCode();
        return 31 * h + (this.second == null ? 0 : this.second.hashCode());
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The write order here must match the read order in the Parcel constructor.
        parcel.writeValue(this.first);
        parcel.writeValue(this.second);
    }

    /**
     * Reads the two values in the order writeToParcel wrote them, using this class's loader to
     * resolve parcelled classes.
     */
    protected Pair2(Parcel parcel) {
        this.first = (F) parcel.readValue(getClass().getClassLoader());
        this.second = (S) parcel.readValue(getClass().getClassLoader());
    }
}

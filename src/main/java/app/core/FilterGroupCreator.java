package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * FilterGroup writes nothing to a parcel, so a group read back is an empty one.
 */
final class FilterGroupCreator implements Parcelable.Creator<FilterAdapter.FilterGroup> {
    @Override
    public final FilterAdapter.FilterGroup createFromParcel(Parcel parcel) {
        return new FilterAdapter.FilterGroup(0, "", null, 0, "", 0, 0, BigDecimal.ONE, new HashMap<Integer, FilterOption>());
    }

    @Override
    public final FilterAdapter.FilterGroup[] newArray(int size) {
        return new FilterAdapter.FilterGroup[size];
    }
}

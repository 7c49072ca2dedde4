package app.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds FilterView.FilterViewHolder state from a Parcel. Entries from newArray start null.
 */
final class ParcelCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      return new FilterView.FilterViewHolder(parcel);
   }

   @Override
   public final Object[] newArray(int size) {
      return new FilterView.FilterViewHolder[size];
   }
}

package app.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds FilterPanel.FilterViewHolder state from a Parcel. Entries from newArray start null.
 */
final class ParcelCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      return new FilterPanel.FilterViewHolder(parcel);
   }

   @Override
   public final Object[] newArray(int size) {
      return new FilterPanel.FilterViewHolder[size];
   }
}

package app.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An {@link Parcelable.Creator} that creates {@link Tip} objects
 * from a {@link Parcel}.
 *
 */
final class ParcelableCreator implements Parcelable.Creator
{	
	/**
	 * Returns an {@link Tip} object initialized with data from
	 * <b>parcel</b>.
	 * 
	 * @param parcel	the data to read
	 */
	@Override
	public final Object createFromParcel(Parcel parcel)
	{
		// All reading from the parcel happens in Tip's parcel constructor.
		return new Tip(parcel);
	}
	
	/**
	 * Creates a new array of {@link Tip} objects.
	 * 
	 * @param size	the elements in the array
	 */
	@Override
	public final Object[] newArray(int size)
	{
		// The elements start as null; a negative size makes the allocation throw.
		return new Tip[size];
	}
}

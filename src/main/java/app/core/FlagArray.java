/*
 * Holds up to ten int values by slot, with a bitmask recording which slots have been set.
 */
package app.core;

public final class FlagArray
{

	final int[] values = new int[10];
	int mask;

	final FlagArray set(int position, int value)
	{
		if (position < 0 || position >= 10) // outside the 10 slots
			return this;

		mask |= 1 << position;
		values[position] = value;
		return this;
	}
}

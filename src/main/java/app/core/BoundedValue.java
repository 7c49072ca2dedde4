/*
 * Holds a double value with optional integer bounds, initially unset and not dirty.
 */
package app.core;

final class BoundedValue {
	public BoundedValue(double val) {
		value = val;
		dirty = false;
		lowerBound = null;
		upperBound = null;
	}

	Integer lowerBound;
	Integer upperBound;
	double value;
	private boolean dirty;
}

/*
 * ArrayMap that caches its hash code. It computes the hash on the first hashCode call, and each
 * overridden mutating method resets the cache first.
 */
package app.core;

public final class HashCachedArrayMap<K, V> extends ArrayMap<K, V> {
    private int cachedHash;

    @Override
	public final void clear() {
        this.cachedHash = 0;
        super.clear();
    }
    
    @Override
	public final V setAt(int index, V value) {
    	this.cachedHash = 0;
    	return super.setAt(index, value);
    }

    @Override
	public final V put(K key, V value) {
    	this.cachedHash = 0;
        return super.put(key, value);
    }

    @Override
	public final void putAll(SimpleMap<? extends K, ? extends V> otherMap) {
    	this.cachedHash = 0;
        super.putAll(otherMap);
    }

    @Override
	public final V removeAt(int arrayIndex) {
    	this.cachedHash = 0;
        return super.removeAt(arrayIndex);
    }

    @Override
	public final int hashCode() {
        // Zero marks the hash as not computed, so a map whose real hash is zero recomputes it on
        // every call.
        if (this.cachedHash == 0) {
            this.cachedHash = super.hashCode();
        }
        return this.cachedHash;
    }
}

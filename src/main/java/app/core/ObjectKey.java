/*
 * Cache key that wraps any non-null object, taking equality and hash code from it and feeding its
 * string form into a digest.
 */
package app.core;

import java.security.MessageDigest;

public final class ObjectKey implements CacheKey2 {
    private final Object value;

    /**
     * Rejecting null up front lets equals, hashCode and updateDigest use value without further
     * checks.
     */
    public ObjectKey(Object object) {
        if (object != null) {
            this.value = object;
            return;
        }
        throw new NullPointerException("Argument must not be null");
    }

    @Override
    public final String toString() {
        return "ObjectKey{object=" + this.value + '}';
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof ObjectKey) {
            return this.value.equals(((ObjectKey) o).value);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public final void updateDigest(MessageDigest messageDigest) {
        // The digest bytes come from the wrapped object's toString() encoded in CacheKey2.CHARSET,
        // so the digest is only as stable as that string form.
        messageDigest.update(this.value.toString().getBytes(CacheKey2.CHARSET));
    }
}

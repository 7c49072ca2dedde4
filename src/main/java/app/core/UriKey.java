/*
 * Value key pairing a non-null Uri with an int index; equals requires both to match, and hashCode
 * combines both.
 */
package app.core;

import android.net.Uri;

public final class UriKey {
    public final int index;
    public final Uri uri;

    public UriKey(Uri uri, int index) {
        super();
        if (uri == null) {
            throw new IllegalArgumentException("URI must not be null.");
        }

        this.uri = uri;
        this.index = index;
    }

    @Override
    public final boolean equals(Object obj) {
        UriKey key;

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof UriKey)) {
            return false;
        }

        key = (UriKey) obj;
        return (this.index == key.index) && (this.uri.equals(key.uri));
    }

    @Override
    public final int hashCode() {
        // XOR mixes the index into the URI hash, so equal keys always hash alike.
        return this.uri.hashCode() ^ this.index;
    }
}

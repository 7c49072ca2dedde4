/*
 * Immutable value pairing a URL with a status code and a timestamp; url is package-private, while
 * the other two fields are public.
 */
package app.core;

import java.net.URL;

public final class UrlEntry {
    final URL url;
    public final int statusCode;
    public final long timestamp;

    public UrlEntry(int statusCode, URL url, long timestamp) {
        this.statusCode = statusCode;
        this.url = url;
        this.timestamp = timestamp;
    }
}

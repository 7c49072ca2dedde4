/*
 * Builds a copy of a request target with the entry's URL, keeping the method and body, and returns
 * null when the entry has no URL.
 */
package app.core;

import java.net.URL;

public final class UrlRequestMapper implements Merger {
    private static final UrlRequestMapper INSTANCE = new UrlRequestMapper();
    private UrlRequestMapper() {
    }

    public static UrlRequestMapper getInstance() {
        return INSTANCE;
    }

    @Override
    public final RequestTarget merge(RequestTarget r, UrlEntry u) {
        if (u.url != null) {
            URL url = u.url;
            r = new RequestTarget(url, r.method, r.body);
        } else {
            r = null;
        }

        return r;
    }
}

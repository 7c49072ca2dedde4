package app.core;

import org.json.JSONObject;

/**
 * Plain holder with package-private fields, which may be null until set.
 */
public final class ResponseHolder {
    String name;
    JSONObject payload;
    JSONObject header;
}

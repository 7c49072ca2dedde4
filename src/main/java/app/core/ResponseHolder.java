package app.core;

import org.json.JSONObject;

/**
 * Plain holder with package-private fields, which may be null until set.
 */
public final class ResponseHolder {
    String name;
    JSONObject payload;
    JSONObject header;
    // Filled by ResponseFetcher for the feedback form: device and app details, the user's ids,
    // and the log text.
    JSONObject device;
    JSONObject user;
    String logs;
}

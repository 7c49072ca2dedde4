package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's RemoteMessage (firebase-messaging): a push message as a bundle of
 * strings. Without Google's services none arrives; tests may build one from a Bundle.
 */
public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public String getMessageId() {
        return bundle.getString("google.message_id");
    }

    /** The string extras, without "from" and the "google."-prefixed ones. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.equals("from") && !key.startsWith("google."))
                data.put(key, (String) value);
        }
        return data;
    }
}

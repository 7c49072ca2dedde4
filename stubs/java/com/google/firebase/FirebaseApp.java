package com.google.firebase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for FirebaseApp (firebase-common): a named holder of FirebaseOptions. Making one
 * contacts no service. The app ships no Firebase configuration, so initializeApp(Context) has no
 * options to use and returns null.
 */
public final class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";
    private static final Map<String, FirebaseApp> apps = new HashMap<>();

    private final String name;
    private final FirebaseOptions options;

    private FirebaseApp(String name, FirebaseOptions options) {
        this.name = name;
        this.options = options;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        return apps.get(DEFAULT_APP_NAME);
    }

    public static FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        return initializeApp(context, options, DEFAULT_APP_NAME);
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        if (apps.containsKey(name)) throw new IllegalStateException("FirebaseApp name " + name + " already exists!");
        FirebaseApp app = new FirebaseApp(name, options);
        apps.put(name, app);
        return app;
    }

    public static synchronized FirebaseApp getInstance() {
        return getInstance(DEFAULT_APP_NAME);
    }

    public static synchronized FirebaseApp getInstance(String name) {
        FirebaseApp app = apps.get(name);
        if (app == null) throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
        return app;
    }

    public String getName() {
        return name;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}

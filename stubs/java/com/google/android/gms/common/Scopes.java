package com.google.android.gms.common;

/** Stand-in for Play services' Scopes (play-services-base): OAuth scope names. */
public final class Scopes {
    public static final String PROFILE = "profile";
    public static final String EMAIL = "email";

    private Scopes() {
    }
}

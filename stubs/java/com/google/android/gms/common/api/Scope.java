package com.google.android.gms.common.api;

/** Stand-in for Play services' Scope (play-services-base): one OAuth scope name. */
public final class Scope {
    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    public String getScopeUri() {
        return scopeUri;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Scope && scopeUri.equals(((Scope) o).scopeUri);
    }

    @Override
    public int hashCode() {
        return scopeUri.hashCode();
    }

    @Override
    public String toString() {
        return scopeUri;
    }
}

package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

/**
 * Stand-in for Play services' GoogleSignInAccount (play-services-auth). Without Google's services no
 * sign-in succeeds, so no instance is ever made.
 */
public final class GoogleSignInAccount {
    private String displayName, email, id, serverAuthCode, idToken;
    private Set<Scope> grantedScopes;

    private GoogleSignInAccount() {
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public String getIdToken() {
        return idToken;
    }

    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }
}

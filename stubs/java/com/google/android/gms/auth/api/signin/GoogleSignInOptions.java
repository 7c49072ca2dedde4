package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;

import java.util.LinkedHashSet;
import java.util.Set;

/** Stand-in for Play services' GoogleSignInOptions (play-services-auth): what a sign-in asks for. */
public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new LinkedHashSet<Scope>(), null, false);

    private final Set<Scope> scopes;
    public final String serverClientId;
    public final boolean forceCodeForRefreshToken;

    private GoogleSignInOptions(Set<Scope> scopes, String serverClientId, boolean forceCodeForRefreshToken) {
        this.scopes = scopes;
        this.serverClientId = serverClientId;
        this.forceCodeForRefreshToken = forceCodeForRefreshToken;
    }

    public Scope[] getScopeArray() {
        return scopes.toArray(new Scope[0]);
    }

    public static final class Builder {
        private final Set<Scope> scopes;
        private String serverClientId;
        private boolean forceCodeForRefreshToken;

        public Builder(GoogleSignInOptions options) {
            scopes = new LinkedHashSet<>(options.scopes);
            serverClientId = options.serverClientId;
            forceCodeForRefreshToken = options.forceCodeForRefreshToken;
        }

        public Builder requestEmail() {
            scopes.add(new Scope(Scopes.EMAIL));
            return this;
        }

        public Builder requestProfile() {
            scopes.add(new Scope(Scopes.PROFILE));
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... more) {
            scopes.add(scope);
            for (Scope s : more) scopes.add(s);
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId, boolean forceCodeForRefreshToken) {
            this.serverClientId = serverClientId;
            this.forceCodeForRefreshToken = forceCodeForRefreshToken;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes, serverClientId, forceCodeForRefreshToken);
        }
    }
}

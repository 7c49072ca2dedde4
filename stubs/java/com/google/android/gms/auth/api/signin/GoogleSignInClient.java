package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play services' GoogleSignInClient (play-services-auth). The sign-in screen it opens
 * is cancelled at once; sign-out and revoke fail, as there is no service to reach.
 */
public class GoogleSignInClient {
    /** CommonStatusCodes.API_NOT_CONNECTED */
    static final int API_NOT_CONNECTED = 17;

    private final Context context;
    public final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInHubActivity.class);
    }

    public Task<Void> signOut() {
        return Tasks.forException(new ApiException(API_NOT_CONNECTED, "Google Play services are missing"));
    }

    public Task<Void> revokeAccess() {
        return Tasks.forException(new ApiException(API_NOT_CONNECTED, "Google Play services are missing"));
    }
}

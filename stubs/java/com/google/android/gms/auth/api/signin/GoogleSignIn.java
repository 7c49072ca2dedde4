package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play services' GoogleSignIn (play-services-auth). Without Google's services every
 * sign-in result is a failed task: cancelled (12501) after the sign-in screen, or an internal error
 * (8) when there is no result intent.
 */
public final class GoogleSignIn {
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    static final int SIGN_IN_CANCELLED = 12501;
    /** CommonStatusCodes.INTERNAL_ERROR */
    static final int INTERNAL_ERROR = 8;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) return Tasks.forException(new ApiException(INTERNAL_ERROR, "no sign-in result"));
        return Tasks.forException(new ApiException(SIGN_IN_CANCELLED, "sign-in cancelled: Google Play services are missing"));
    }
}

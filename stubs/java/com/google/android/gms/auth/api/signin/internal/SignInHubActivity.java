package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Play services' sign-in screen (play-services-auth), opened by
 * GoogleSignInClient.getSignInIntent(). Without Google's services it ends at once, cancelled.
 * It needs a manifest entry: <activity android:name="com.google.android.gms.auth.api.signin.internal.SignInHubActivity" android:exported="false"/>.
 */
public final class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A result intent without an account: GoogleSignIn reads it as cancelled.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }
}

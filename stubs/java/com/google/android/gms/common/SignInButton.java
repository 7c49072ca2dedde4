package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.google.android.gms.common.api.Scope;

/** Stand-in for Play services' SignInButton (play-services-base): a plain "Sign in" button. */
public final class SignInButton extends Button {
    public static final int SIZE_STANDARD = 0;
    public static final int SIZE_WIDE = 1;
    public static final int SIZE_ICON_ONLY = 2;

    private int size = SIZE_STANDARD;
    private Scope[] scopes;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in");
    }

    public void setSize(int size) {
        this.size = size;
        setText(size == SIZE_ICON_ONLY ? "G" : size == SIZE_WIDE ? "Sign in with Google" : "Sign in");
    }

    public void setScopes(Scope[] scopes) {
        this.scopes = scopes;
    }
}

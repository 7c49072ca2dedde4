package com.google.android.gms.common;

/** Stand-in for Play services' ConnectionResult (play-services-basement): a connection outcome code. */
public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }
}

package com.google.android.gms.common;

/**
 * Stand-in for Play services' GooglePlayServicesRepairableException (play-services-basement).
 * Only caught here: a phone without the services has nothing to repair, so nothing throws it.
 */
public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(int connectionStatusCode, String msg) {
        super(msg);
    }
}

package com.google.firebase.iid;

/** Stand-in for Firebase's InstanceIdResult (firebase-iid): an instance id and its push token. */
public interface InstanceIdResult {
    String getId();

    String getToken();
}

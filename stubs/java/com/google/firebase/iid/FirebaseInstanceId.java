package com.google.firebase.iid;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.IOException;

/**
 * Stand-in for Firebase instance id (firebase-iid). Without Google's services there is no push
 * token: getInstanceId() gives a failed task, getToken() null, deleteInstanceId() an IOException.
 */
public final class FirebaseInstanceId {
    private static final FirebaseInstanceId DEFAULT = new FirebaseInstanceId(null);

    public final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseInstanceId getInstance() {
        return DEFAULT;
    }

    public static FirebaseInstanceId getInstance(FirebaseApp app) {
        return new FirebaseInstanceId(app);
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forException(new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING));
    }

    public String getToken() {
        return null;
    }

    public void deleteInstanceId() throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}

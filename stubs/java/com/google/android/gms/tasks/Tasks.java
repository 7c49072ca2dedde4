package com.google.android.gms.tasks;

/** Stand-in for Play services' Tasks (play-services-tasks): makes finished tasks. */
public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<TResult>(null, e);
    }
}

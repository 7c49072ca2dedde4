package com.google.android.gms.tasks;

/** Stand-in for Play services' OnCompleteListener (play-services-tasks): told when a Task ends. */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}

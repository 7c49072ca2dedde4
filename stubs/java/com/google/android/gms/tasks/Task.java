package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Play services' Task (play-services-tasks). Without Google's services every task this
 * project gets is already finished, and failed: listeners are called on the main thread with it.
 */
public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isComplete() {
        return true;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    /** Throws, wrapped, the exception of a failed task. */
    public TResult getResult() {
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    /** Throws the task's exception itself when it is of the given type. */
    public <X extends Throwable> TResult getResult(Class<X> type) throws X {
        if (type.isInstance(exception)) throw type.cast(exception);
        return getResult();
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    @Override
    public String toString() {
        return "Task{" + (exception == null ? "result=" + result : "exception=" + exception) + "}";
    }
}

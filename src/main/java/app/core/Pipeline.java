/*
 * Generic holder that carries only the Backend given at construction.
 */
package app.core;

public final class Pipeline<TInput, TResult, TException extends Throwable> {
    public final Backend backend;

    public Pipeline(Backend backend) {
        this.backend = backend;
    }
}

/*
 * Each get call supplies a new single-thread executor wrapped in ExecutorWrapper, and Holder keeps
 * one shared supplier.
 */
package app.core;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class ExecutorSupplier implements Provider<Executor> {

    @Override
    public final Executor get() {
        return new ExecutorWrapper(Executors.newSingleThreadExecutor());
    }

    static final class Holder {

        static final ExecutorSupplier INSTANCE =  new ExecutorSupplier();
    }
}

/*
 * Holder filled by an injected constructor with an executor, an EventStore, a ConfigStore and a
 * Clock. It has no behaviour of its own, and callers read its fields directly.
 */
package app.core;

import java.util.concurrent.Executor;

public final class Worker2 {
    public final Executor executor;
    final EventStore client;
    final ConfigStore repository;
    final Clock settings;

    @InjectedConstructor
    Worker2(Executor executor, EventStore client, ConfigStore repository, Clock settings) {
        this.executor = executor;
        this.client = client;
        this.repository = repository;
        this.settings = settings;
    }
}

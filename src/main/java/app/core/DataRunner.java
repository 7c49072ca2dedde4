/*
 * Contract for running a unit of Work inside a transaction and returning the value the Work
 * produces.
 */
package app.core;

public interface DataRunner {

    interface Work<T> {
        T call();
    }

    <T> T runInTransaction(Work<T> work);
}

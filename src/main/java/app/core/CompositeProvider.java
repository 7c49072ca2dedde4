/*
 * Builds a ComposedResult from five factories. On each get it asks the factories in order, from
 * first to fifth, and casts the results to the constructor's parameter types. Both the first and
 * the second values are cast to ConnectionSource. A value of the wrong type fails with a
 * ClassCastException before anything is constructed.
 */
package app.core;

public final class CompositeProvider implements Provider {
    private final SingletonFactory firstSource;
    private final ConnectionSourceFactory secondSource;
    private final ComponentFactory thirdSource;
    private final SchedulerFactory fourthSource;
    private final ExecutorFactory fifthSource;

    public CompositeProvider(SingletonFactory first, ConnectionSourceFactory second, ComponentFactory third, SchedulerFactory fourth, ExecutorFactory fifth) {
        firstSource = first;
        secondSource = second;
        thirdSource = third;
        fourthSource = fourth;
        fifthSource = fifth;
    }

    @Override
    public final Object get() {
        Object firstValue = firstSource.get();
        Object secondValue = secondSource.get();
        Object thirdValue = thirdSource.get();
        Object fourthValue = fourthSource.get();
        Object fifthValue = fifthSource.get();

        return new ComposedResult(
                (ConnectionSource) firstValue,
                (ConnectionSource) secondValue,
                (ResultHandler) thirdValue,
                (Scheduler) fourthValue,
                (Worker2) fifthValue);
    }
}

/*
 * Holds three values of separate generic types in final public fields set once by the constructor.
 */
package app.core;

public final class Triple<T, U, V>
{
    public final T first;
    public final U second;
    public final V third;

    public Triple(T first, U second, V third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}

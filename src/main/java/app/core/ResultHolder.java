/*
 * Generic class with type parameter R that declares no fields or methods.
 */
package app.core;

public final class ResultHolder<R>
{
}

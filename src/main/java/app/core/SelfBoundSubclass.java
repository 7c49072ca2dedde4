package app.core;

/**
 * A concrete subclass of {@link RequestOptions} bound to its own type
 */
public final class SelfBoundSubclass extends RequestOptions<SelfBoundSubclass>
{
}

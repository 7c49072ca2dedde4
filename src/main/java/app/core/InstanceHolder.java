/*
 * Holds one static InstanceHolder reference, null until some code assigns it.
 */
package app.core;

public final class InstanceHolder {
    public static InstanceHolder instance;
}

/*
 * Subclass of ServiceLocator that adds and overrides nothing, inheriting all its behavior.
 */
package app.core;

final class EmptyExtension extends ServiceLocator {
}

/*
 * Package-private Marker implementation that adds no members of its own.
 */
package app.core;

final class EmptyMarker implements Marker {
}

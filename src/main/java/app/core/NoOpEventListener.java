/*
 * Adds nothing to EventListener, inheriting whatever default behaviour that interface declares.
 */
package app.core;

final class NoOpEventListener implements EventListener {
}

/*
 * Callback type whose one method takes no arguments and returns nothing.
 */
package app.core;

public interface ActionCallback {
    void execute();
}

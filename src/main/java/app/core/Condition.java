/*
 * Single check that reports whether something is ready.
 */
package app.core;

public interface Condition {
    boolean isReady();
}

/*
 * Three priority levels; their ordinals follow this declaration order, with DEFAULT lowest and
 * HIGHEST last.
 */
package app.core;

public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}

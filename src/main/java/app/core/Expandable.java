/*
 * Interface for items that expand, collapse and reset, and report children, visibility and
 * expansion.
 */
package app.core;

public interface Expandable {

    boolean contains(Expandable property);

    boolean isEmpty();

    void collapse();

    void expand();

    void reset();

    boolean hasChildren();

    boolean isVisible();

    boolean isExpanded();
}

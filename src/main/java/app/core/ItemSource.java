/*
 * Supplies a list of ItemRecord entries; EMPTY is one shared EmptyItemSource instance.
 */
package app.core;

import java.util.List;

public interface ItemSource {
    EmptyItemSource EMPTY = new EmptyItemSource();

    List<ItemRecord> getItems();
}

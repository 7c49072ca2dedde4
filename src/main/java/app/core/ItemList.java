/*
 * Gathers list items, with reads and adds synchronized on the instance. getItems returns the
 * backing list itself, not a copy.
 */
package app.core;

import java.util.ArrayList;

public final class ItemList {
    private final ArrayList items = new ArrayList();

    public final synchronized ArrayList getItems() {
        return this.items;
    }

    public final synchronized void addItem(ListItem listItem) {
        this.items.add(listItem);
    }
}

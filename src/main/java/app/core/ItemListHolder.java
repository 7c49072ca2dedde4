/*
 * Wraps the list passed in, keeping the same reference rather than a copy.
 */
package app.core;

import java.util.ArrayList;

public final class ItemListHolder {
    private final ArrayList items;
    public ItemListHolder(ArrayList data) {
        items = data;
    }
}

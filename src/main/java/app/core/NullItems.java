/*
 * ItemSource that always yields an empty, unmodifiable item list.
 */
package app.core;

import java.util.Collections;
import java.util.List;

final class NullItems implements ItemSource {
  @Override
  public final List<ItemRecord> getItems() {
    return Collections.emptyList();
  }
}

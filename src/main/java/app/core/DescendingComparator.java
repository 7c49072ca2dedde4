/*
 * Orders ConfirmDialogBuilder.Option objects by their priority field from highest to lowest.
 * Sorting with it puts the largest priority first, and equal priorities compare as 0, so they keep
 * their relative order in a stable sort.
 */
package app.core;

import java.util.Comparator;

final class DescendingComparator implements Comparator {
  private ConfirmDialogBuilder builder;

  DescendingComparator(ConfirmDialogBuilder builder) {
    this.builder = builder;
  }

  @Override
  public final int compare(Object first, Object second) {
    ConfirmDialogBuilder.Option firstItem = (ConfirmDialogBuilder.Option)first;
    ConfirmDialogBuilder.Option secondItem = (ConfirmDialogBuilder.Option)second;
    if (firstItem.priority < secondItem.priority) {
      return 1;
    } else if (firstItem.priority > secondItem.priority) {
      return -1;
    } else {
      return 0;
    }
  }
}

package app.core;

/**
 * One value of a magazine filter group, e.g. "Red" of "Color": its id (items carry it in their
 * tags), its name (label and value; a number in range groups), its position and order, whether
 * it is selected, and how many items carry it.
 */
final class FilterOption {
    final int position;
    final int id;
    final String label;
    final String value;
    final Integer sortKey;
    final FilterAdapter.FilterGroup group;
    boolean selected;
    int count;

    FilterOption(int position, String name, int id, int order, FilterAdapter.FilterGroup group) {
        this.position = position;
        this.label = name;
        this.value = name;
        this.id = id;
        this.sortKey = order;
        this.group = group;
    }
}

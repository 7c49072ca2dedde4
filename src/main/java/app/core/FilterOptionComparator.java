/*
 * Orders FilterOption objects by comparing their sortKey values with compareTo; the FilterGroup
 * passed to the constructor is stored but never read.
 */
package app.core;

import java.util.Comparator;

final class FilterOptionComparator
    implements Comparator
{
    private FilterAdapter.FilterGroup key;

    FilterOptionComparator(FilterAdapter.FilterGroup filtergroup)
    {
        key = filtergroup;
    }

    @Override
    public final int compare(Object obj, Object obj1)
    {
        FilterOption first = (FilterOption)obj;
        FilterOption second = (FilterOption)obj1;
        // This is a raw Comparator, so an argument that is not a FilterOption fails the cast with
        // a ClassCastException.
        return first.sortKey.compareTo(second.sortKey);
    }
}
